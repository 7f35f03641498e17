package ir.ralrenex.ir1kfollower;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.orhanobut.hawk.Hawk;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shown by Splash on the first run only. Its start button stores app_started, so later starts go
 * from Splash straight to Main.
 */
public class Welcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.welcome_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hawk is built before put, as put needs an initialised Hawk. The stored "true" is
                // what Splash looks for to skip this screen on later starts.
                Hawk.init(Welcome.this).build();
                Hawk.put("app_started", "true");
                startActivity(new Intent(Welcome.this, Main.class));
                // Finishing keeps Welcome off the back stack, so Back from Main does not return
                // here.
                finish();
            }
        });
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context makes the views this screen inflates go through ViewPump.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
