#!/usr/bin/env python3
"""Local stand-in for the store's server and the in-app SDK's geo/push/promo servers, for local runs.

  python3 stubs/server.py PORT [DATA_FILE]      (DATA_FILE defaults to stubs/data.json)
serves on 127.0.0.1:PORT as an HTTP proxy target: start the app with -Dhttp.proxyHost=localhost
-Dhttp.proxyPort=PORT. Requests arrive with absolute URIs; a plain path with a Host header works too, and
an unknown host is taken for the store's API host. The SDK's https hosts come as a CONNECT tunnel
(-Dhttps.proxyHost/-Dhttps.proxyPort the same) that ends here in TLS, with a certificate made at start with
openssl for those hosts; GET /stub.pem hands it out for the client to trust.

Every reply is computed from the request and the data file: store calls (filter by type, page by
limit = offset, search, related apps, gift codes handed out in order), the geo look-up, the SDK's POST
forms (registration and referrer reports are recorded: printed one line each, listed by GET /recorded),
generated one-colour PNGs, app links (302 to a real .apk built once per package with aapt, or to a store
page), html pages (news posts, html5 games, the theme's webview). Python 3 standard library only.
A run with the theme's "lock" on: sed 's/"lock": false/"lock": true/' stubs/data.json >/tmp/lock.json
"""
import hashlib
import json
import os
import shutil
import signal
import ssl
import struct
import subprocess
import sys
import tempfile
import threading
import time
import zlib
from html import escape
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape as xml_escape

HERE = os.path.dirname(os.path.abspath(__file__))
with open(sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
APPS = DATA["apps"]
BY_ID = {a["id"]: a for a in APPS}
BY_PKG = {a["package_name"]: a for a in APPS}
NEWS = {n["ID"]: n for n in DATA["news"]}
U = DATA["urls"]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PAGE, NEWS_PAGE = 20, 10

lock = threading.Lock()
gift_given = {}  # news ID -> how many of its codes were handed out
recorded = []
apk_dir = tempfile.mkdtemp(prefix="stub-apks-")
CERT, KEY = os.path.join(apk_dir, "stub.pem"), os.path.join(apk_dir, "stub.key")
subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=stub",
                "-addext", "subjectAltName=DNS:tool.push-sdk.example,DNS:api.promo-service.example",
                "-keyout", KEY, "-out", CERT], check=True, capture_output=True)
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(CERT, KEY)


def url(kind, **kw):
    return U[kind].format(**kw)


def host_of(u):
    return urlsplit(u).hostname


def page(items, q, size):
    try:
        start = max(0, int(q.get("limit", "0")))
    except ValueError:
        start = 0
    return list(items)[start:start + size]


def ok(content, **extra):
    return dict(status=0, content=content, **extra)


def fail(message):
    return {"status": 1, "message": message}


# ---- store API ------------------------------------------------------------------------------

def app_json(a):
    pkg = a["package_name"]
    out = {k: a[k] for k in ("id", "name", "desc", "short_desc", "size", "developer", "category",
                             "rate", "installs", "version", "youtube", "package_name")}
    out["link"] = url("html5" if a.get("link_type") == "html5" else "link", pkg=pkg)
    out["icon"] = url("icon", pkg=pkg)
    out["banner"] = url("banner", pkg=pkg)
    out["screenshots"] = [url("shot", pkg=pkg, n=n) for n in (1, 2, 3)]
    for k in ("paid", "sticky", "link_type"):  # optional keys, only where the data sets them
        if k in a:
            out[k] = a[k]
    return out


def apps_page(apps, q):
    return ok([app_json(a) for a in page(apps, q, APP_PAGE)])


def of_type(t):
    return [a for a in APPS if t in a["types"]]


def api_apps(q):  # apps and banners: apps whose "types" hold the asked type
    return apps_page(of_type(q.get("type", "")), q)


def api_search(q):
    k = q.get("keyword", "").strip().lower()
    return apps_page([a for a in APPS if k and (k in a["name"].lower() or k in a["desc"].lower())], q)


def api_suggest(q):
    me = BY_ID.get(q.get("id"))
    if me is None:
        return fail("no such app")
    if q.get("type") == "related":
        pool = [a for a in APPS if a["category"] == me["category"]]
    else:
        pool = of_type(q.get("type", ""))
    return apps_page([a for a in pool if a is not me], q)


def collection_json(c):
    return {"id": c["id"], "name": c["name"], "desc": c["desc"], "banner": url("collection", id=c["id"]),
            "apps": [app_json(BY_ID[i]) for i in c["apps"]]}


def api_collections(q):
    return ok([collection_json(c) for c in page(DATA["collections"], q, APP_PAGE)])


def api_collection(q):
    c = next((c for c in DATA["collections"] if c["id"] == q.get("id")), None)
    if c is None:
        return fail("no such collection")
    return apps_page([BY_ID[i] for i in c["apps"]], q)


def api_download_suggest(q):
    return ok([{k: app_json(BY_ID[i])[k] for k in ("id", "name", "link", "icon", "package_name")}
               for i in DATA["download_suggest"]])


def api_gift(q):
    n = NEWS.get(q.get("id"))
    if q.get("type") != "giftcode" or n is None or not n.get("codes"):
        return fail("no gift for this id")
    codes = n["codes"]
    with lock:
        given = gift_given.get(n["ID"], 0)
        if given >= len(codes):
            return fail("no gift code left")
        gift_given[n["ID"]] = given + 1
    return {"status": 0, "giftcode": codes[given], "left": len(codes) - given - 1}


def api_keywords(q):
    return {"status": 0, "keywords": page(DATA["keywords"], q, APP_PAGE)}


def api_wallpaper_collections(q):
    return ok([{"id": w["id"], "name": w["name"], "desc": w["desc"], "num_pics": w["count"],
                "cover": url("wall_cover", id=w["id"])}
               for w in page(DATA["wallpaper_collections"], q, APP_PAGE)])


def api_wallpapers(q):
    w = next((w for w in DATA["wallpaper_collections"] if w["id"] == q.get("id")), None)
    if w is None:
        return fail("no such wallpaper collection")
    pics = [{"pic": url("wall_pic", cid=w["id"], n=n), "thumb": url("wall_thumb", cid=w["id"], n=n)}
            for n in page(range(1, w["count"] + 1), q, APP_PAGE)]
    return ok({"id": w["id"], "name": w["name"], "num_pics": w["count"], "pics": pics})


def news_json(n):
    return {"ID": n["ID"], "thumb": url("news_thumb", id=n["ID"]), "guid": url("guid", id=n["ID"]),
            "post_date": n["post_date"], "post_title": n["post_title"], "app": n.get("app", ""),
            "giftcode": bool(n.get("codes"))}


def api_news(q):  # every type lists the category's posts, newest first as in the data
    cat = q.get("cat", "")
    return ok([news_json(n) for n in page([n for n in DATA["news"] if str(n["cat"]) == cat], q, NEWS_PAGE)])


API = {"theme": lambda q: ok(DATA["theme"]), "apps": api_apps, "banners": api_apps,
       "collections": api_collections, "collection": api_collection, "search": api_search,
       "suggest": api_suggest, "download-suggest": api_download_suggest, "gift": api_gift,
       "keywords": api_keywords, "wallpaper-collections": api_wallpaper_collections,
       "wallpapers": api_wallpapers, "news": api_news}


def api(path, q):
    fn = API.get(path.strip("/"))
    return (200, fn(q)) if fn else (404, fail("unknown endpoint " + path))


# ---- geo and SDK ----------------------------------------------------------------------------

def geo(path, q):
    return 200, {"status": "success", "countryCode": DATA["country"], "country": DATA["country_name"]}


def record(kind, fields):
    entry = dict(kind=kind, time=time.strftime("%Y-%m-%d %H:%M:%S"), **fields)
    with lock:
        recorded.append(entry)
    print("RECORDED " + json.dumps(entry, ensure_ascii=False), flush=True)


def sdk(path, q):
    if path.endswith("/gcm.php"):
        record("registration", {k: q.get(k, "") for k in ("gcmId", "packageName", "dealerId", "deviceId")})
        return 200, {"status": 0}
    if path.endswith("/get_local_message"):
        pushes = DATA["pushes"].get(q.get("countrycode", "").upper())
        return 200, ok(pushes) if pushes else fail("no pushes for this country")
    if path.endswith("/cross_promotion.php"):
        record("referrer", {k: q.get(k, "") for k in ("source", "package_name", "country", "device_id", "lang")})
        return 200, {"status": 0}
    return 404, fail("unknown endpoint " + path)


# ---- images, apks, pages --------------------------------------------------------------------

SIZES = {"icon": (96, 96), "shot": (180, 320), "wall": (180, 320), "thumb": (90, 160)}


def png(name):
    w, h = next((v for k, v in SIZES.items() if name.startswith(k)), (320, 160))
    rgb = hashlib.md5(name.encode()).digest()[:3]

    def chunk(t, d):
        return struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * w) * h)) + chunk(b"IEND", b""))


def image(path, q):
    name = path.strip("/")
    if not name.endswith(".png"):
        return 404, fail("not an image")
    return 200, ("image/png", png(name[:-4]))


def build_apk(a):
    pkg = a["package_name"]
    out = os.path.join(apk_dir, pkg + ".apk")
    with lock:
        if not os.path.exists(out):
            d = tempfile.mkdtemp(dir=apk_dir)
            for sub in ("values", "drawable"):
                os.makedirs(os.path.join(d, "res", sub))
            label = xml_escape(a["name"]).replace("'", "\\'").replace('"', '\\"')
            with open(os.path.join(d, "res", "values", "strings.xml"), "w", encoding="utf-8") as f:
                f.write('<resources><string name="app_name">%s</string></resources>' % label)
            with open(os.path.join(d, "res", "drawable", "icon.png"), "wb") as f:
                f.write(png("icon-" + pkg))
            parts = (a["version"].split(".") + ["0", "0"])[:3]
            code = sum(int(p) * m for p, m in zip(parts, (10000, 100, 1)) if p.isdigit()) or 1
            with open(os.path.join(d, "AndroidManifest.xml"), "w", encoding="utf-8") as f:
                f.write('<?xml version="1.0" encoding="utf-8"?>\n<manifest xmlns:android='
                        '"http://schemas.android.com/apk/res/android" package="%s" android:versionCode="%d" '
                        'android:versionName="%s"><uses-sdk android:minSdkVersion="9" android:targetSdkVersion='
                        '"23"/><application android:label="@string/app_name" android:icon="@drawable/icon">'
                        '<activity android:name=".MainActivity"><intent-filter><action android:name='
                        '"android.intent.action.MAIN"/><category android:name="android.intent.category.LAUNCHER"/>'
                        '</intent-filter></activity></application></manifest>' % (pkg, code, a["version"]))
            subprocess.run(["aapt", "package", "-f", "-M", os.path.join(d, "AndroidManifest.xml"),
                            "-S", os.path.join(d, "res"), "-I", FRAMEWORK, "-F", out],
                           check=True, capture_output=True)
    with open(out, "rb") as f:
        return f.read()


def files(path, q):
    if path.startswith("/go/"):
        a = BY_PKG.get(path[4:])
        if a is None:
            return 404, fail("no such app")
        return 302, url("store" if a.get("store") else "apk", pkg=a["package_name"])
    if path.startswith("/apk/") and path.endswith(".apk"):
        a = BY_PKG.get(path[5:-4])
        if a is None:
            return 404, fail("no such app")
        return 200, ("application/vnd.android.package-archive", build_apk(a))
    return 404, fail("unknown file " + path)


def html(title, body):
    return 200, ("text/html; charset=utf-8",
                 ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-"
                  "width'><title>%s</title></head><body><h1>%s</h1>%s</body></html>"
                  % (escape(title), escape(title), body)).encode())


def market(path, q):
    a = BY_PKG.get(q.get("id", ""))
    if a is None:
        return 404, fail("no such app")
    return html(a["name"], "<p>%s &middot; %s &middot; %s</p><p>%s</p><p><a href='%s'>Install</a></p>" % (
        escape(a["developer"]), escape(a["category"]), escape(a["version"]), escape(a["desc"]),
        url("apk", pkg=a["package_name"])))


def news_page(path, q):
    n = NEWS.get(path.rsplit("/", 1)[-1][:-5]) if path.endswith(".html") else None
    if n is None:
        return 404, fail("no such post")
    gift = "<p>Get one of its %d gift codes in the app.</p>" % len(n["codes"]) if n.get("codes") else ""
    return html(n["post_title"], "<p>%s</p><img src='%s'>%s" % (n["post_date"], url("news_thumb", id=n["ID"]), gift))


GAME = ("<p>%s</p><p>Score: <b id='s'>0</b></p><div id='t' style='position:relative;width:60px;height:60px;"
        "background:#e53;' onclick=\"s.textContent=+s.textContent+1;this.style.left=Math.random()*200+'px';"
        "this.style.top=Math.random()*200+'px'\"></div>")


def game_page(path, q):
    a = BY_PKG.get(path.rsplit("/", 1)[-1][:-5]) if path.endswith(".html") else None
    if a is None or a.get("link_type") != "html5":
        return 404, fail("no such game")
    return html(a["name"], GAME % escape(a["desc"]))


def www(path, q):
    p = DATA["pages"].get(path)
    return html(p[0], "<p>%s</p>" % p[1]) if p else (404, fail("no such page"))


SITES = {"geoip.example": geo, "tool.push-sdk.example": sdk, "api.push-service.example": sdk,
         "api.promo-service.example": sdk, host_of(U["icon"]): image, host_of(U["link"]): files,
         host_of(U["apk"]): files, host_of(U["store"]): market, host_of(U["guid"]): news_page,
         host_of(U["html5"]): game_page, host_of(DATA["theme"]["webview"]): www}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_CONNECT(self):  # an https host: the tunnel ends here, and its requests are served in TLS
        self.send_response(200, "Connection established")
        self.end_headers()
        Handler(TLS.wrap_socket(self.connection, server_side=True), self.client_address, self.server)
        self.close_connection = True

    def route(self):
        parts = urlsplit(self.path)
        host = parts.hostname or (self.headers.get("Host") or "").split(":")[0].lower()
        path = parts.path or "/"
        q = {k: v[0] for k, v in parse_qs(parts.query, keep_blank_values=True).items()}
        if self.command == "POST":
            body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8", "replace")
            q.update({k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()})
        if path == "/recorded":
            with lock:
                code, reply = 200, list(recorded)
        elif path == "/stub.pem":
            with open(CERT, "rb") as f:
                code, reply = 200, ("application/x-pem-file", f.read())
        elif host in SITES:
            code, reply = SITES[host](path, q)
        else:
            code, reply = api(path, q)
        headers = {}
        if code == 302:
            headers["Location"], ctype, body = reply, "text/plain", b""
        elif isinstance(reply, tuple):
            ctype, body = reply
        else:
            ctype, body = "application/json; charset=utf-8", json.dumps(reply, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        for k, v in headers.items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stub server on 127.0.0.1:%d (use as the JVM's http proxy)" % port, flush=True)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # so a kill still removes the built apks
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        shutil.rmtree(apk_dir, ignore_errors=True)
