package ir.ralrenex.ir1kfollower.list;

/**
 * One sent support message as Support builds it from pm_get; reply is empty until one exists.
 */
public class list_support {
    public final int id;
    public final String title;
    public final String content;
    public final String date;
    /**
     * Empty rather than null when unanswered: adapter_support calls isEmpty on it, so null would
     * throw.
     */
    public final String reply;

    public list_support(int id, String title, String content, String date, String reply) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.date = date;
        this.reply = reply;
    }
}
