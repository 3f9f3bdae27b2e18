#!/usr/bin/env python3
"""Stand-in for the IPTV servers the app's provider clients talk to, on 127.0.0.1:

- an Xtream Codes panel: player_api.php (login, categories, streams, series info, short EPG),
  xmltv.php, get.php, the stream paths /live|movie|series/{user}/{password}/{id}.{ext} and the
  archive's /timeshift/{user}/{password}/{minutes}/{YYYY-MM-DD:HH-MM}/{id}.ts;
- a Stalker (Ministra/MAG) portal: /stalker_portal/server/load.php and /portal.php (handshake,
  get_profile, genres and categories, ordered lists with paging and search, a series' seasons and
  episodes (movie_id, season_id), create_link, short EPG and the bulk guide get_epg_info), its
  play links and their archive (?utc=START&lutc=END); a device marked series_in_vod in accounts.json
  sees a portal without a series section, whose VOD list holds the series too;
- an M3U playlist with its XMLTV guide: /playlist.m3u and /epg.xml;
- a Jellyfin server: /Users/AuthenticateByName, /System/Info/Public, /Users/{id}/Views,
  /Users/{id}/Items (paging, search) and /Videos/{id}/stream;
- a live translation endpoint: POST /translate?sampleRate=&channels= with 16-bit PCM, answering
  {"text", "sourceLanguage"} as the player's LiveTranslationClient reads it.
- the Himanoon gateway (https://api.gateway-host.example, https://tvapp.example): its live channels,
  their sources and a source's playback (an HLS playlist of the live stream). The app reaches it with
  this server as its HTTPS proxy: a CONNECT to a gateway host is answered here over TLS with
  gateway-cert.pem, which the run trusts through gateway-trust.p12 (password standin).
- the app's release feed, as GitHub's "latest release" document: /releases/latest (from release.json:
  version, notes, package name) and its package /releases/download/{name}, with the package's SHA-256
  as the asset's digest;
- a speed test download: /speedtest?bytes=N (N bytes, 5 MB by default).

It answers from the data files beside it (accounts.json, catalog.json, guide.json, playlist.m3u;
re-read when edited while it runs),
checks credentials, MACs and tokens, and builds the guide around the time of each request. A live
channel's stream (silent MPEG-1 Layer II audio in MPEG-TS) runs without end, sent as it airs; a
programme of the archive is a five-second one, each film and episode a two-minute one, built in
memory at start.

    python3 stubs/iptv-server/server.py 8765
"""
import calendar
import hashlib
import io
import json
import os
import secrets
import socketserver
import ssl
import sys
import time
import urllib.parse
import zipfile
from email.utils import formatdate
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from xml.sax.saxutils import escape

HERE = os.path.dirname(os.path.abspath(__file__))
MTIMES = {}


def load(name):
    MTIMES[name] = os.path.getmtime(os.path.join(HERE, name))
    with open(os.path.join(HERE, name), encoding="utf-8") as f:
        return json.load(f) if name.endswith(".json") else f.read()


ACCOUNTS = load("accounts.json")
CATALOG = load("catalog.json")
GUIDE = load("guide.json")
PLAYLIST = load("playlist.m3u")
GATEWAY = load("gateway.json")
GATEWAY_HOSTS = {"api.gateway-host.example", "tvapp.example"}
RELEASE = load("release.json")
STALKER_PAGE = 14
STALKER_TOKENS = {}   # token -> mac
JELLYFIN_TOKENS = {}  # token -> user id


def reload_changed():
    """Re-reads each data file edited since it was read, so the data can change while the server runs."""
    for name, var in (("accounts.json", "ACCOUNTS"), ("catalog.json", "CATALOG"), ("guide.json", "GUIDE"),
                      ("playlist.m3u", "PLAYLIST"), ("gateway.json", "GATEWAY"), ("release.json", "RELEASE")):
        if MTIMES[name] != os.path.getmtime(os.path.join(HERE, name)):
            globals()[var] = load(name)


def release_package():
    """The release's package: a small zip archive naming its version, the same bytes each time."""
    buffer = io.BytesIO()
    with zipfile.ZipFile(buffer, "w") as archive:
        info = zipfile.ZipInfo("assets/release.txt", date_time=(2026, 1, 1, 0, 0, 0))
        archive.writestr(info, "BririRo stand-in package, version %s\n" % RELEASE["version"])
    return buffer.getvalue()


def ts_packets(pid, payload, first_flag=True, counter=[0, 0, 0], pcr=None):
    """Splits a PES or section payload into 188-byte TS packets, padding the last with an
    adaptation field; with pcr (90 kHz), the first packet's adaptation field carries it as the
    programme clock reference."""
    out = bytearray()
    index = {0: 0, 0x1000: 1, 0x100: 2}[pid]
    start = True
    while payload or start:
        fields = b""
        if start and pcr is not None:
            fields = bytes([0x10, (pcr >> 25) & 0xFF, (pcr >> 17) & 0xFF, (pcr >> 9) & 0xFF, (pcr >> 1) & 0xFF,
                            ((pcr & 1) << 7) | 0x7E, 0x00])
        chunk_max = 184 - (1 + len(fields) if fields else 0)
        chunk = payload[:chunk_max]
        payload = payload[chunk_max:]
        head = bytes([0x47, (0x40 if start else 0) | (pid >> 8), pid & 0xFF])
        cc = counter[index]
        counter[index] = (cc + 1) & 0x0F
        if fields or len(chunk) < 184:
            stuffing = 184 - len(chunk) - 1
            body = fields + b"\xff" * (stuffing - len(fields)) if fields else \
                (bytes([0x00]) + b"\xff" * (stuffing - 1) if stuffing > 0 else b"")
            adaptation = bytes([stuffing]) + body
            out += head + bytes([0x30 | cc]) + adaptation + chunk
        else:
            out += head + bytes([0x10 | cc]) + chunk
        start = False
    return bytes(out)


def crc32_mpeg(data):
    crc = 0xFFFFFFFF
    for byte in data:
        crc ^= byte << 24
        for _ in range(8):
            crc = ((crc << 1) ^ 0x04C11DB7) & 0xFFFFFFFF if crc & 0x80000000 else (crc << 1) & 0xFFFFFFFF
    return crc


def section(table_id, body):
    length = len(body) + 5 + 4
    head = bytes([table_id, 0xB0 | (length >> 8), length & 0xFF, 0x00, 0x01, 0xC1, 0x00, 0x00])
    data = head + body
    return b"\x00" + data + crc32_mpeg(data).to_bytes(4, "big")


def media_frames(first, count, counter):
    """MPEG-TS of the silent Layer II frames first..first+count-1 (48 kHz mono 64 kbit/s: a 4-byte
    header and 188 zero bytes, all allocations zero), their clock running on from frame 0, with the
    PAT and PMT (one MPEG-1 audio stream on PID 0x100) every hundred frames."""
    pat = section(0x00, bytes([0x00, 0x01, 0xF0, 0x00]))
    pmt = section(0x02, bytes([0xE1, 0x00, 0xF0, 0x00, 0x03, 0xE1, 0x00, 0xF0, 0x00]))
    frame = bytes([0xFF, 0xFD, 0x44, 0xC0]) + bytes(188)
    out = bytearray()
    per_pes = 10
    for start in range(first, first + count, per_pes):
        pts = 90000 + start * 1152 * 90000 // 48000
        pts_bytes = bytes([
            0x21 | ((pts >> 29) & 0x0E), (pts >> 22) & 0xFF, 0x01 | ((pts >> 14) & 0xFE),
            (pts >> 7) & 0xFF, 0x01 | ((pts << 1) & 0xFE)])
        audio = frame * min(per_pes, first + count - start)
        pes_len = 3 + 5 + len(audio)
        pes = bytes([0, 0, 1, 0xC0, pes_len >> 8, pes_len & 0xFF, 0x80, 0x80, 0x05]) + pts_bytes + audio
        if start % (per_pes * 10) == 0:
            out += ts_packets(0, pat, counter=counter) + ts_packets(0x1000, pmt, counter=counter)
        # the clock reference (the PMT's PCR PID is the audio's) lets a player read the length
        out += ts_packets(0x100, pes, counter=counter, pcr=pts - 4500)
    return bytes(out)


def build_media(seconds=5):
    """A whole MPEG-TS of that many seconds."""
    return media_frames(0, int(seconds * 48000 / 1152), [0, 0, 0])


MEDIA = build_media()
LIVE_LEAD_SECONDS = 4
# Films and episodes run two minutes, long enough for a position worth resuming.
LONG_MEDIA = build_media(120)


def guide_for(epg_id, now, hours_back=2, hours_ahead=12):
    """Programmes of one channel around now, in slots aligned to the slot length; the titles
    rotate through guide.json, offset by the channel so channels differ."""
    slot = GUIDE["slot_minutes"] * 60
    titles = GUIDE["programmes"]
    shift = sum(map(ord, epg_id)) % len(titles)
    first = (int(now) // slot) * slot - hours_back * 3600
    rows = []
    for start in range(first, int(now) + hours_ahead * 3600, slot):
        item = titles[(start // slot + shift) % len(titles)]
        rows.append({"start": start, "stop": start + slot, "title": item["title"], "desc": item["desc"]})
    return rows


def xmltv(now):
    parts = ['<?xml version="1.0" encoding="UTF-8"?>', '<tv generator-info-name="bririro-stand-in">']
    guides = {}  # each guide channel once, though uploaded twice
    for ch in CATALOG["channels"]:
        guides.setdefault(ch["epg_id"], ch["name"])
    for epg_id, name in guides.items():
        parts.append('<channel id="%s"><display-name>%s</display-name></channel>' % (escape(epg_id), escape(name)))
    stamp = lambda t: time.strftime("%Y%m%d%H%M%S +0000", time.gmtime(t))
    for epg_id in guides:
        for p in guide_for(epg_id, now):
            parts.append('<programme start="%s" stop="%s" channel="%s"><title>%s</title><desc>%s</desc></programme>' % (
                stamp(p["start"]), stamp(p["stop"]), escape(epg_id), escape(p["title"]), escape(p["desc"])))
    parts.append("</tv>")
    return "\n".join(parts)


def xtream_user(query):
    for user in ACCOUNTS["xtream"]:
        if user["username"] == query.get("username") and user["password"] == query.get("password"):
            return user
    return None


def by_category(rows, query, key="category_id"):
    wanted = query.get(key)
    return [r for r in rows if not wanted or str(r["category"]) == wanted]


def episodes_of(series):
    for season in series["seasons"]:
        for number, title in enumerate(season["episodes"], start=1):
            yield season["season"], number, title, series["id"] * 100 + season["season"] * 10 + number


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        sys.stderr.write("[stand-in] %s\n" % (fmt % args))

    def send(self, status, body, content_type="application/json", headers=None):
        data = body if isinstance(body, bytes) else (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.send_header("Date", formatdate(usegmt=True))
        for name, value in (headers or {}).items():
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def base(self):
        return "http://%s" % self.headers.get("Host", "127.0.0.1")

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        reload_changed()
        url = urllib.parse.urlsplit(self.path)
        query = dict(urllib.parse.parse_qsl(url.query, keep_blank_values=True))
        path = url.path
        if self.headers.get("Host", "").split(":")[0] in GATEWAY_HOSTS:
            return self.gateway(path.strip("/").split("/"), query)
        now = time.time()
        if path == "/player_api.php":
            return self.xtream_api(query, now)
        if path == "/xmltv.php":
            if not xtream_user(query):
                return self.send(401, {"error": "Invalid username or password"})
            return self.send(200, xmltv(now), "application/xml")
        if path == "/get.php":
            if not xtream_user(query):
                return self.send(401, {"error": "Invalid username or password"})
            return self.send(200, self.xtream_m3u(query), "audio/x-mpegurl")
        parts = path.strip("/").split("/")
        if len(parts) == 6 and parts[0] == "timeshift":
            if not xtream_user({"username": parts[1], "password": parts[2]}):
                return self.send(401, {"error": "Invalid username or password"})
            try:
                start = calendar.timegm(time.strptime(parts[4], "%Y-%m-%d:%H-%M"))
            except ValueError:
                return self.send(400, {"error": "The start is not YYYY-MM-DD:HH-MM"})
            return self.archive(parts[5].split(".")[0], start, now)
        if len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            if not xtream_user({"username": parts[1], "password": parts[2]}):
                return self.send(401, {"error": "Invalid username or password"})
            return self.media(parts[0], parts[3].split(".")[0])
        if path in ("/stalker_portal/server/load.php", "/portal.php"):
            return self.stalker(query, now)
        if len(parts) == 4 and parts[:2] == ["stalker", "play"]:
            if parts[2] not in STALKER_TOKENS.values() and query.get("play_token") not in STALKER_TOKENS:
                return self.send(403, {"error": "Invalid play token"})
            if "utc" in query:
                return self.archive(parts[3].split(".")[0], int(query["utc"]) if query["utc"].isdigit() else -1, now)
            return self.media("any", parts[3].split(".")[0])
        if path == "/playlist.m3u":
            return self.send(200, PLAYLIST.replace("{base}", self.base()), "audio/x-mpegurl")
        if path == "/epg.xml":
            return self.send(200, xmltv(now), "application/xml")
        if len(parts) == 3 and parts[:2] == ["m3u", "stream"]:
            return self.media("any", parts[2].split(".")[0])
        if path == "/releases/latest":
            package = release_package()
            return self.send(200, {
                "tag_name": "v" + RELEASE["version"], "name": RELEASE["version"], "body": RELEASE["notes"],
                "html_url": self.base() + "/releases/tag/v" + RELEASE["version"],
                "assets": [{"name": RELEASE["apk"], "size": len(package),
                            "browser_download_url": self.base() + "/releases/download/" + RELEASE["apk"],
                            "digest": "sha256:" + hashlib.sha256(package).hexdigest()}]})
        if path == "/releases/download/" + RELEASE["apk"]:
            return self.send(200, release_package(), "application/vnd.android.package-archive")
        if path == "/speedtest":
            size = min(int(query.get("bytes") or 5_000_000), 50_000_000)
            return self.send(200, bytes(size), "application/octet-stream")
        if path == "/System/Info/Public":
            return self.send(200, {"ServerName": "Stand-in Jellyfin", "Version": "10.9.0", "Id": "bririro-stand-in"})
        if parts and parts[0] in ("Users", "Videos", "Items"):
            return self.jellyfin_get(parts, query)
        return self.send(404, {"error": "Not found"})

    def do_POST(self):
        reload_changed()
        url = urllib.parse.urlsplit(self.path)
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        if url.path == "/Users/AuthenticateByName":
            try:
                form = json.loads(body or b"{}")
            except ValueError:
                return self.send(400, {"error": "Body is not JSON"})
            for user in ACCOUNTS["jellyfin"]:
                if user["name"] == form.get("Username") and user["password"] == form.get("Pw"):
                    token = secrets.token_hex(16)
                    JELLYFIN_TOKENS[token] = user["id"]
                    return self.send(200, {"User": {"Id": user["id"], "Name": user["name"]}, "AccessToken": token,
                                           "ServerId": "bririro-stand-in"})
            return self.send(401, "Error processing request.", "text/plain")
        if url.path == "/translate":
            return self.translate(dict(urllib.parse.parse_qsl(url.query)), body)
        return self.send(404, {"error": "Not found"})

    def translate(self, query, pcm):
        """The live translation endpoint: 16-bit PCM in, {"text", "sourceLanguage"} out. It hears no
        words, so it reports how long and how loud the chunk was; silence has no source language."""
        try:
            rate, channels = int(query["sampleRate"]), int(query["channels"])
        except (KeyError, ValueError):
            return self.send(400, {"error": "sampleRate and channels are required"})
        samples = [int.from_bytes(pcm[i:i + 2], "little", signed=True) for i in range(0, len(pcm) - 1, 2)]
        seconds = len(samples) / float(rate * channels) if rate > 0 and channels > 0 else 0.0
        peak = max((abs(v) for v in samples), default=0)
        if peak < 64:
            return self.send(200, {"text": "[%.1f s of silence]" % seconds, "sourceLanguage": ""})
        return self.send(200, {"text": "[%.1f s of audio, peak %d]" % (seconds, peak), "sourceLanguage": "und"})

    def do_CONNECT(self):
        """As the app's HTTPS proxy: a tunnel to a gateway host ends here, in TLS with the gateway's
        certificate, and its requests are answered like any other."""
        if self.path.rsplit(":", 1)[0] not in GATEWAY_HOSTS:
            return self.send(403, {"error": "This proxy reaches only the gateway"})
        self.send_response(200, "Connection established")
        self.end_headers()
        context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
        context.load_cert_chain(os.path.join(HERE, "gateway-cert.pem"), os.path.join(HERE, "gateway-key.pem"))
        self.connection = context.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb", self.rbufsize)
        self.wfile = socketserver._SocketWriter(self.connection)

    # The gateway

    def gateway(self, parts, query):
        cors = {"Access-Control-Allow-Origin": "*"}
        channels = {c["id"]: c for c in GATEWAY["channels"]}
        if parts == ["api", "v1", "live", "channels"]:
            return self.send(200, {"channels": [{k: c[k] for k in ("id", "name", "group", "logo")}
                                                for c in GATEWAY["channels"]]}, headers=cors)
        if len(parts) in (5, 6) and parts[:4] == ["api", "v1", "live", "channels"]:
            channel = channels.get(parts[4])
            if channel is None:
                return self.send(404, {"error": "No such channel"}, headers=cors)
            if len(parts) == 5:
                return self.send(200, {"channel": {k: channel[k] for k in ("name", "group", "logo", "description")}},
                                 headers=cors)
            if parts[5] == "sources":
                return self.send(200, {"manualSelection": True, "sources": channel["sources"]}, headers=cors)
            if parts[5] == "playback":
                source = next((s for s in channel["sources"] if s["id"] == query.get("sourceId")), None)
                if source is None:
                    return self.send(404, {"error": "No such source"}, headers=cors)
                url = "https://api.gateway-host.example/api/v1/live/hls/%s/index.m3u8" % source["id"]
                return self.send(200, {"playback": {"sourceId": source["id"],
                                                    "stream": {"url": url, "type": source["type"]}}}, headers=cors)
        if len(parts) == 6 and parts[:4] == ["api", "v1", "live", "hls"] and \
                parts[4] in {s["id"] for c in GATEWAY["channels"] for s in c["sources"]}:
            if parts[5] == "index.m3u8":
                return self.send(200, "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:5\n#EXT-X-MEDIA-SEQUENCE:0\n"
                                      "#EXTINF:5.0,\nsegment0.ts\n#EXT-X-ENDLIST\n", "application/vnd.apple.mpegurl")
            if parts[5] == "segment0.ts":
                return self.send(200, MEDIA, "video/mp2t")
        if len(parts) == 2 and parts[0] == "channel-logos" and parts[1].endswith(".svg"):
            return self.send(200, '<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 10 10">'
                                  '<circle cx="5" cy="5" r="4" fill="#1e3a5f"/></svg>', "image/svg+xml")
        return self.send(404, {"error": "Not found"}, headers=cors)

    def archive(self, channel_id, start, now):
        """A programme of a channel's archive from its start: refused unless the channel keeps an
        archive and the start lies in the past within its archive days."""
        channel = next((c for c in CATALOG["channels"] if str(c["id"]) == channel_id), None)
        if channel is None or not channel["archive_days"]:
            return self.send(404, {"error": "This channel has no archive"})
        if not now - channel["archive_days"] * 86400 <= start < now:
            return self.send(404, {"error": "The programme is outside the archive's %d days" % channel["archive_days"]})
        sys.stderr.write("[stand-in] archive of channel %s from %s\n" % (channel_id, time.strftime("%Y-%m-%d %H:%M", time.gmtime(start))))
        return self.send(200, MEDIA, "video/mp2t")

    def media(self, kind, item_id):
        known = {str(c["id"]) for c in CATALOG["channels"]} if kind == "live" else None
        if kind == "movie":
            known = {str(m["id"]) for m in CATALOG["movies"]}
        elif kind == "series":
            known = {str(e[3]) for s in CATALOG["series"] for e in episodes_of(s)}
        elif kind == "any":
            known = {str(r["id"]) for r in CATALOG["channels"] + CATALOG["movies"] + CATALOG["series"]} | \
                {str(e[3]) for s in CATALOG["series"] for e in episodes_of(s)}
        if item_id not in known:
            return self.send(404, {"error": "No such stream"})
        if kind == "live" or item_id in {str(c["id"]) for c in CATALOG["channels"]}:
            return self.live()
        return self.send(200, LONG_MEDIA if kind in ("movie", "series") else MEDIA, "video/mp2t")

    def live(self):
        """A live channel airs without end: its MPEG-TS is sent as it airs, a few seconds ahead (a
        live server's buffer), until the player hangs up."""
        self.send_response(200)
        self.send_header("Content-Type", "video/mp2t")
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True
        if self.command == "HEAD":
            return
        counter, sent, began = [0, 0, 0], 0, time.time()
        try:
            while True:
                due = int((time.time() - began + LIVE_LEAD_SECONDS) * 48000 / 1152) // 10 * 10
                if due > sent:
                    self.wfile.write(media_frames(sent, due - sent, counter))
                    sent = due
                time.sleep(0.2)
        except OSError:
            pass

    # Xtream Codes

    def xtream_api(self, query, now):
        user = xtream_user(query)
        action = query.get("action")
        if not user:
            if action:
                return self.send(401, {"user_info": {"auth": 0}})
            return self.send(200, {"user_info": {"auth": 0, "message": "Invalid username or password."}})
        if not action:
            active = user["status"] == "Active"
            return self.send(200, {
                "user_info": {
                    "username": user["username"], "password": user["password"],
                    "message": "" if active else "Your subscription has expired.",
                    "auth": 1 if active else 0, "status": user["status"],
                    "exp_date": str(int(now + user["exp_days"] * 86400)), "is_trial": "0", "active_cons": "0",
                    "created_at": str(int(now - 86400 * 30)), "max_connections": str(user["max_connections"]),
                    "allowed_output_formats": ["m3u8", "ts"]},
                "server_info": {"url": "127.0.0.1", "port": str(self.server.server_port), "server_protocol": "http",
                                "timezone": "UTC", "timestamp_now": int(now), "time_now": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(now))}})
        cats = lambda rows: [{"category_id": str(c["id"]), "category_name": c["name"], "parent_id": 0} for c in rows]
        if action == "get_live_categories":
            return self.send(200, cats(CATALOG["live_categories"]))
        if action == "get_vod_categories":
            return self.send(200, cats(CATALOG["vod_categories"]))
        if action == "get_series_categories":
            return self.send(200, cats(CATALOG["series_categories"]))
        if action == "get_live_streams":
            return self.send(200, [{
                "num": c["num"], "name": c["name"], "stream_type": "live", "stream_id": c["id"], "stream_icon": "",
                "epg_channel_id": c["epg_id"], "added": "1700000000", "category_id": str(c["category"]),
                "tv_archive": 1 if c["archive_days"] else 0, "tv_archive_duration": c["archive_days"]}
                for c in by_category(CATALOG["channels"], query)])
        if action == "get_vod_streams":
            return self.send(200, [{
                "num": i + 1, "name": m["name"], "stream_type": "movie", "stream_id": m["id"], "stream_icon": "",
                "rating": str(m["rating"]), "added": str(m.get("added", 1700000000)), "category_id": str(m["category"]),
                "container_extension": m["ext"], "tmdb": str(m.get("tmdb", ""))}
                for i, m in enumerate(by_category(CATALOG["movies"], query))])
        if action == "get_vod_info":
            movie = next((m for m in CATALOG["movies"] if str(m["id"]) == query.get("vod_id")), None)
            if not movie:
                return self.send(200, [])
            return self.send(200, {"info": {"name": movie["name"], "plot": movie["plot"], "releasedate": movie["year"],
                                            "rating": str(movie["rating"])},
                                   "movie_data": {"stream_id": movie["id"], "name": movie["name"],
                                                  "container_extension": movie["ext"], "category_id": str(movie["category"])}})
        if action == "get_series":
            return self.send(200, [{
                "num": i + 1, "name": s["name"], "series_id": s["id"], "cover": "", "plot": "", "genre": s["genre"],
                "releaseDate": s["year"], "rating": str(s["rating"]), "category_id": str(s["category"]),
                "tmdb": str(s.get("tmdb", ""))}
                for i, s in enumerate(by_category(CATALOG["series"], query))])
        if action == "get_series_info":
            series = next((s for s in CATALOG["series"] if str(s["id"]) == query.get("series_id")), None)
            if not series:
                return self.send(200, [])
            episodes = {}
            for season, number, title, episode_id in episodes_of(series):
                episodes.setdefault(str(season), []).append({
                    "id": str(episode_id), "episode_num": number, "title": title, "container_extension": "mp4",
                    "season": season, "info": {"duration_secs": 1500, "plot": "%s, episode %d." % (series["name"], number)}})
            return self.send(200, {"seasons": [{"season_number": s["season"], "name": "Season %d" % s["season"]}
                                               for s in series["seasons"]],
                                   "info": {"name": series["name"], "genre": series["genre"]}, "episodes": episodes})
        if action in ("get_short_epg", "get_simple_data_table"):
            channel = next((c for c in CATALOG["channels"] if str(c["id"]) == query.get("stream_id")), None)
            if not channel:
                return self.send(200, {"epg_listings": []})
            rows = [p for p in guide_for(channel["epg_id"], now) if p["stop"] > now]
            if action == "get_short_epg":
                rows = rows[:int(query.get("limit") or 4)]
            b64 = lambda s: __import__("base64").b64encode(s.encode("utf-8")).decode("ascii")
            return self.send(200, {"epg_listings": [{
                "id": str(p["start"]), "epg_id": channel["epg_id"], "title": b64(p["title"]), "lang": "en",
                "start": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(p["start"])),
                "end": time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime(p["stop"])),
                "description": b64(p["desc"]), "channel_id": channel["epg_id"],
                "start_timestamp": str(p["start"]), "stop_timestamp": str(p["stop"]),
                "has_archive": 1 if channel["archive_days"] and p["stop"] <= now else 0} for p in rows]})
        return self.send(200, [])

    def xtream_m3u(self, query):
        user, password = query["username"], query["password"]
        groups = {c["id"]: c["name"] for c in CATALOG["live_categories"]}
        lines = ['#EXTM3U url-tvg="%s/xmltv.php?username=%s&password=%s"' % (self.base(), user, password)]
        for c in CATALOG["channels"]:
            lines.append('#EXTINF:-1 tvg-id="%s" tvg-name="%s" group-title="%s",%s' % (c["epg_id"], c["name"], groups[c["category"]], c["name"]))
            lines.append("%s/live/%s/%s/%d.ts" % (self.base(), user, password, c["id"]))
        return "\n".join(lines) + "\n"

    # Stalker portal

    def stalker(self, query, now):
        cookies = dict(part.strip().split("=", 1) for part in (self.headers.get("Cookie") or "").split(";") if "=" in part)
        mac = urllib.parse.unquote(cookies.get("mac", "")).upper()
        kind, action = query.get("type"), query.get("action")
        js = lambda value: self.send(200, {"js": value}, headers={"Set-Cookie": "PHPSESSID=%s; path=/" % mac.replace(":", "")})
        if kind == "stb" and action == "handshake":
            if not mac:
                return self.send(200, {"js": {"error": "No MAC address in the request."}})
            token = secrets.token_hex(16).upper()
            STALKER_TOKENS[token] = mac
            return js({"token": token, "random": secrets.token_hex(20)})
        token = (self.headers.get("Authorization") or "").replace("Bearer ", "").strip()
        if STALKER_TOKENS.get(token) != mac or not mac:
            return self.send(401, "Authorization failed.", "text/plain")
        account = next((a for a in ACCOUNTS["stalker"] if a["mac"] == mac), None)
        if kind == "stb" and action == "get_profile":
            if account is None:
                return js({"error": "Access denied: the MAC address %s is not registered on this portal." % mac})
            if account["status"] != "active":
                return js({"id": None, "name": "", "status": 2, "msg": "Waiting for the operator to confirm this device."})
            return js({"id": str(1000 + ACCOUNTS["stalker"].index(account)), "name": mac, "fname": account["login"],
                       "status": 0, "timezone": "UTC", "locale": "en_GB.utf8", "watchdog_timeout": 120})
        if account is None or account["status"] != "active":
            return js({"error": "Access denied."})
        if kind == "itv" and action == "get_genres":
            return js([{"id": "*", "title": "All"}] + [{"id": str(c["id"]), "title": c["name"], "alias": c["name"].lower()}
                                                        for c in CATALOG["live_categories"]])
        # A portal without a series section ("series_in_vod") lists its series among its films.
        unified = account.get("series_in_vod", False)
        if kind == "series" and unified:
            return js([])
        if kind in ("vod", "series") and action == "get_categories":
            rows = CATALOG["vod_categories" if kind == "vod" else "series_categories"]
            rows = rows + CATALOG["series_categories"] if unified else rows
            return js([{"id": "*", "title": "All"}] + [{"id": str(c["id"]), "title": c["name"]} for c in rows])
        if kind == "series" and action == "get_ordered_list" and query.get("movie_id"):
            return js(self.stalker_series_items(query))
        if action == "get_ordered_list" or (kind == "itv" and action == "get_all_channels"):
            return js(self.stalker_list(kind, action, query, unified))
        if action == "create_link":
            cmd = query.get("cmd", "")
            item_id = cmd.rstrip("/").split("/")[-1].split(".")[0]
            if not item_id.isdigit():
                return js({"error": "Unknown command."})
            return js({"id": item_id, "cmd": "ffmpeg %s/stalker/play/%s/%s.ts" % (self.base(), mac, item_id)})
        if kind == "itv" and action == "get_short_epg":
            channel = next((c for c in CATALOG["channels"] if str(c["id"]) == query.get("ch_id")), None)
            if not channel:
                return js([])
            rows = [p for p in guide_for(channel["epg_id"], now) if p["stop"] > now][:int(query.get("size") or 4)]
            return js([{"id": str(p["start"]), "ch_id": str(channel["id"]), "name": p["title"], "descr": p["desc"],
                        "start_timestamp": p["start"], "stop_timestamp": p["stop"], "mark_archive": 0} for p in rows])
        if kind == "itv" and action == "get_epg_info":
            # The bulk guide: every channel's programmes from now over the next `period` hours, and
            # those of the last two hours, marked archived on a channel that keeps an archive.
            period = int(query.get("period") or 6)
            return js({"data": {str(c["id"]): [
                {"id": str(p["start"]), "ch_id": str(c["id"]), "name": p["title"], "descr": p["desc"],
                 "start_timestamp": p["start"], "stop_timestamp": p["stop"],
                 "mark_archive": 1 if c["archive_days"] and p["stop"] <= now else 0}
                for p in guide_for(c["epg_id"], now, 2, period)] for c in CATALOG["channels"]}})
        return js({"error": "Unknown action %s/%s." % (kind, action)})

    def stalker_series_items(self, query):
        """A series' seasons (season_id 0), or one season's episodes, each episode with its play command."""
        series = next((s for s in CATALOG["series"] if str(s["id"]) == query["movie_id"]), None)
        season_id = query.get("season_id") or "0"
        if series is None:
            rows = []
        elif season_id == "0":
            rows = [{"id": "%d:%d" % (series["id"], s["season"]), "name": "Season %d" % s["season"], "number": s["season"],
                     "is_season": 1, "cmd": ""} for s in series["seasons"]]
        else:
            rows = [{"id": "%d:%d:%d" % (series["id"], season, number), "name": title, "number": number, "is_episode": 1,
                     "cmd": "/media/series/%d.mpg" % episode_id}
                    for season, number, title, episode_id in episodes_of(series) if "%d:%d" % (series["id"], season) == season_id]
        return {"total_items": len(rows), "max_page_items": len(rows), "selected_item": 0, "cur_page": 1, "data": rows}

    def stalker_list(self, kind, action, query, unified=False):
        if kind == "itv":
            genre = query.get("genre", "*")
            rows = [{"id": str(c["id"]), "name": c["name"], "number": str(c["num"]), "cmd": "ffrt http://localhost/ch/%d" % c["id"],
                     "logo": "", "xmltv_id": c["epg_id"], "tv_genre_id": str(c["category"]),
                     "tv_archive": 1 if c["archive_days"] else 0, "tv_archive_duration": c["archive_days"]}
                    for c in CATALOG["channels"] if action == "get_all_channels" or genre in ("*", "") or str(c["category"]) == genre]
        else:
            source = CATALOG["movies"] if kind == "vod" else CATALOG["series"]
            source = source + CATALOG["series"] if unified else source
            category = query.get("category", "*")
            rows = [{"id": str(m["id"]), "name": m["name"], "year": m["year"], "rating_imdb": str(m["rating"]),
                     "description": m.get("plot", ""), "category_id": str(m["category"]), "is_series": 1 if "seasons" in m else 0,
                     "cmd": "/media/%d.mpg" % m["id"] if "seasons" not in m else "/media/series/%d.mpg" % m["id"], "screenshot_uri": ""}
                    for m in source if category in ("*", "") or str(m["category"]) == category]
            search = query.get("search", "").strip().lower()
            if search:
                rows = [r for r in rows if search in r["name"].lower()]
        if action == "get_all_channels":
            return {"total_items": len(rows), "max_page_items": len(rows), "data": rows}
        page = max(1, int(query.get("p") or 1))
        return {"total_items": len(rows), "max_page_items": STALKER_PAGE, "selected_item": 0, "cur_page": page,
                "data": rows[(page - 1) * STALKER_PAGE: page * STALKER_PAGE]}

    # Jellyfin

    def jellyfin_get(self, parts, query):
        auth = self.headers.get("X-Emby-Authorization") or ""
        token = query.get("api_key") or query.get("ApiKey") or self.headers.get("X-Emby-Token") or \
            (auth.split('Token="', 1)[1].split('"', 1)[0] if 'Token="' in auth else "")
        user_id = JELLYFIN_TOKENS.get(token)
        if not user_id:
            return self.send(401, "Unauthorized", "text/plain")
        if parts[0] == "Videos" and len(parts) == 3 and parts[2] == "stream":
            known = {"movie-%d" % m["id"] for m in CATALOG["movies"]} | \
                {"episode-%d" % e[3] for s in CATALOG["series"] for e in episodes_of(s)}
            return self.send(200, LONG_MEDIA, "video/mp2t") if parts[1] in known else self.send(404, {"error": "No such item"})
        if parts == ["Users", "Me"]:
            return self.send(200, {"Id": user_id})
        if parts[0] != "Users" or len(parts) < 3 or parts[1] != user_id:
            return self.send(404, {"error": "Not found"})
        if parts[2] == "Views":
            views = [{"Id": "lib-movies", "Name": "Movies", "CollectionType": "movies", "Type": "CollectionFolder"},
                     {"Id": "lib-shows", "Name": "Shows", "CollectionType": "tvshows", "Type": "CollectionFolder"}]
            return self.send(200, {"Items": views, "TotalRecordCount": len(views), "StartIndex": 0})
        if parts[2] == "Items":
            items = []
            if query.get("ParentId") in (None, "", "lib-movies"):
                items += [{"Id": "movie-%d" % m["id"], "Name": m["name"], "Type": "Movie", "ProductionYear": int(m["year"]),
                           "CommunityRating": m["rating"], "Container": m["ext"]} for m in CATALOG["movies"]]
            if query.get("ParentId") in (None, "", "lib-shows"):
                for s in CATALOG["series"]:
                    items.append({"Id": "series-%d" % s["id"], "Name": s["name"], "Type": "Series", "ProductionYear": int(s["year"]),
                                  "CommunityRating": s["rating"]})
                    items += [{"Id": "episode-%d" % e[3], "Name": e[2], "Type": "Episode", "SeriesId": "series-%d" % s["id"],
                               "ParentIndexNumber": e[0], "IndexNumber": e[1], "Container": "mp4"} for e in episodes_of(s)]
            types = [t for t in (query.get("IncludeItemTypes") or "").split(",") if t]
            if types:
                items = [i for i in items if i["Type"] in types]
            term = (query.get("SearchTerm") or "").lower()
            if term:
                items = [i for i in items if term in i["Name"].lower()]
            start, limit = int(query.get("StartIndex") or 0), int(query.get("Limit") or 100)
            return self.send(200, {"Items": items[start:start + limit], "TotalRecordCount": len(items), "StartIndex": start})
        return self.send(404, {"error": "Not found"})


def main():
    if len(sys.argv) != 2 or not sys.argv[1].isdigit():
        sys.exit("usage: server.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("IPTV stand-in on http://127.0.0.1:%d" % server.server_port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
