#!/usr/bin/env python3
"""Stand-in for the app's server, which is not part of this repository.

It answers the HTTP API the app calls at R.string.url_api (?do=...) from a data file (the shop's
config, home page, catalogue and earlier support messages) and from what it stores while it runs:
orders, their payments and support messages. It serves the pictures in img/ too, and listens on the
host and port that url_api names in src/main/res/values/strings.xml.

    python3 stubs/server/server.py [data file, default data.json beside this file]
"""
import json
import os
import re
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
STRINGS = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'values', 'strings.xml')
API = urlparse(re.search(r'name="url_api">([^<]+)<', open(STRINGS, encoding='utf-8').read()).group(1))
DATA = json.load(open(sys.argv[1] if len(sys.argv) > 1 else os.path.join(HERE, 'data.json'), encoding='utf-8'))
ORDERS, PAYMENTS, MESSAGES = [], [], DATA.get('messages', [])
LOCK = threading.Lock()


def success(data, **more):
    return dict(type='success', data=data, **more)


def error(text):
    return dict(type='error', data=text)


def find(rows, row_id):
    return next((row for row in rows if str(row['id']) == str(row_id).strip()), None)


def asked(rows, q):
    """The rows whose ids the app lists in data as "3,5,"; "false" where none is stored."""
    found = [find(rows, i) for i in q.get('data', '').split(',') if i.strip()]
    return success([row for row in found if row] or 'false')


def new_id(rows):
    return max((row['id'] for row in rows), default=0) + 1


def configs(q):
    if 'config' not in DATA:
        return dict(error('تنظیمات برنامه ثبت نشده است'), massage='تنظیمات برنامه ثبت نشده است')
    return dict(type='success', massage='تنظیمات برنامه', data={'app_config': DATA['config']})


def maindata(q):
    return success(DATA['main']) if 'main' in DATA else error('اطلاعات صفحه اصلی ثبت نشده است')


def cat(q):
    return success(DATA['categories']) if DATA.get('categories') else error('دسته بندی ثبت نشده است')


def product(q):
    if not find(DATA.get('categories', []), q.get('cat', '')):
        return error('دسته بندی یافت نشد')
    return success([p for p in DATA['products'] if str(p['cat']) == q['cat']])


def order_reg(q):
    item = find(DATA.get('products', []), q.get('cart', ''))
    if not q.get('mobile') or not q.get('url'):
        return error('شماره همراه و آدرس الزامی است')
    if not item:
        return error('محصول انتخاب شده یافت نشد')
    order = dict(id=new_id(ORDERS), product=item['title'], product_id=item['id'], url=q['url'], mobile=q['mobile'],
                 name=q.get('name', ''), email=q.get('email', ''), state='در انتظار پرداخت')
    payment = dict(id=new_id(PAYMENTS), order=order['id'], amount=item['price'] // 10, state='در انتظار پرداخت', res='')
    ORDERS.append(order)
    PAYMENTS.append(payment)
    return success({'order_id': order['id'], 'pay_id': payment['id']})


def order_ver(q):
    payment = find(PAYMENTS, q.get('pay_id', ''))
    outcome = {'1': ('پرداخت شده', 'در حال انجام'), '3': ('ناموفق', 'پرداخت نشده')}.get(q.get('status'))
    if not payment or not outcome:
        return error('پرداخت یافت نشد')
    payment['state'], payment['res'] = outcome[0], q.get('res', '')
    find(ORDERS, payment['order'])['state'] = outcome[1]
    return success('وضعیت پرداخت ثبت شد')


def order_check(q):
    order = find(ORDERS, q.get('order_id', ''))
    if not order:
        return error('سفارشی با این کد یافت نشد')
    return success('سفارش %s (%s) برای %s : %s' % (order['id'], order['product'], order['url'], order['state']))


def pm(q):
    if not q.get('title') or not q.get('content'):
        return error('عنوان و متن پیام الزامی است')
    message = dict(id=new_id(MESSAGES), mobile=q.get('mobile', ''), title=q['title'], content=q['content'],
                   date=time.strftime('%Y/%m/%d'), time=time.strftime('%H:%M'), reply='')
    MESSAGES.append(message)
    return dict(type='success', massage=str(message['id']), data='پیام ثبت شد')


ACTIONS = dict(configs=configs, maindata=maindata, cat=cat, product=product, order_reg=order_reg,
               order_ver=order_ver, order_check=order_check, pm=pm,
               order_get=lambda q: asked(ORDERS, q), pay_get=lambda q: asked(PAYMENTS, q),
               pm_get=lambda q: asked(MESSAGES, q))


class Handler(BaseHTTPRequestHandler):
    def do_GET(self, body=''):
        url = urlparse(self.path)
        if url.path.startswith('/img/'):
            name = os.path.join(HERE, 'img', os.path.basename(url.path))
            if os.path.isfile(name):
                return self.reply(open(name, 'rb').read(), 'image/png')
            return self.send_error(404)
        if url.path != API.path:
            return self.send_error(404)
        q = {k: v[0] for k, v in {**parse_qs(url.query), **parse_qs(body)}.items()}
        with LOCK:
            answer = ACTIONS.get(q.get('do'), lambda q: error('درخواست نامعتبر'))(q)
        self.reply(json.dumps(answer).encode(), 'application/json; charset=utf-8')

    def do_POST(self):
        self.do_GET(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode())

    def reply(self, body, kind):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


server = ThreadingHTTPServer((API.hostname, API.port), Handler)
print('serving %s://%s:%s%s' % (API.scheme, API.hostname, API.port, API.path), flush=True)
server.serve_forever()
