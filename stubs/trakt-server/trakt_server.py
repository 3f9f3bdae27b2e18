#!/usr/bin/env python3
"""Stand-in for Trakt (api.trakt.tv and auth.trakt.tv) for test runs on this machine.

Serves the calls the app's TraktApiClient makes: the OAuth authorize page (it plays the signed-in
user and approves at once, redirecting with a code), the token endpoint (authorization code with the
PKCE S256 verifier checked, refresh), revoke, user settings, scrobble start/pause/stop, sync
history/watchlist/ratings/favorites, the user's lists and their items, trending and popular, and the
search/season/episode look-ups used to match episodes. Every API call checks the client id
(trakt-api-key); account calls need a live bearer token (an expired or unknown one gets 401).

The catalog, user and client come from data.json beside this file; what the app writes (tokens,
scrobbles, history, watchlist, ratings, favorites, lists) is kept in memory and, with --state FILE,
saved to that file after every write and read back at start.

    python3 stubs/trakt-server/trakt_server.py PORT [--state FILE] [--token-lifetime SECONDS]

The app reaches it through the setting -Dbririro.trakt=http://127.0.0.1:PORT/?client_id=...&redirect_uri=...
(the values of data.json's "client").
"""
import argparse
import base64
import hashlib
import json
import os
import secrets
import threading
import time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()


def now_iso():
    return datetime.now(timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.000Z")


class Store:
    def __init__(self, data, state_path, token_lifetime):
        self.data = data
        self.state_path = state_path
        self.token_lifetime = token_lifetime
        self.state = {
            "codes": {}, "tokens": {}, "refresh": {}, "scrobbles": [], "history": [],
            "watchlist": [], "ratings": [], "favorites": [], "lists": [], "next_id": 1000,
        }
        if state_path and os.path.exists(state_path):
            with open(state_path) as f:
                self.state.update(json.load(f))

    def save(self):
        if self.state_path:
            with open(self.state_path, "w") as f:
                json.dump(self.state, f, indent=1)

    def next_id(self):
        self.state["next_id"] += 1
        return self.state["next_id"]

    def media(self, kind, ids):
        """The catalog entry of kind ("movie"/"show") matching the given ids, or None."""
        for item in self.data["catalog"][kind + "s"]:
            if any(k in ids and ids[k] == item["ids"].get(k) for k in ("tmdb", "trakt")):
                return item
        return None

    def episode(self, trakt_id):
        for show in self.data["catalog"]["shows"]:
            for ep in show.get("episodes", []):
                if ep["ids"]["trakt"] == trakt_id:
                    return show, ep
        return None, None

    def issue_tokens(self):
        access, refresh = secrets.token_urlsafe(24), secrets.token_urlsafe(24)
        created = int(time.time())
        self.state["tokens"][access] = created + self.token_lifetime
        self.state["refresh"][refresh] = access
        return {"access_token": access, "refresh_token": refresh, "token_type": "bearer",
                "expires_in": self.token_lifetime, "created_at": created, "scope": "public"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    store = None

    def log_message(self, fmt, *args):
        print("trakt-standin:", fmt % args, flush=True)

    # --- plumbing ---
    def reply(self, status, body=None, headers=None):
        raw = b"" if body is None else json.dumps(body).encode()
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        if body is not None:
            self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        if not length:
            return {}
        try:
            return json.loads(self.rfile.read(length))
        except ValueError:
            return None

    def page(self, items, query):
        page = int(query.get("page", ["1"])[0])
        limit = int(query.get("limit", ["10"])[0])
        count = max(1, -(-len(items) // limit))
        self.reply(200, items[(page - 1) * limit: page * limit],
                   {"X-Pagination-Page": str(page), "X-Pagination-Page-Count": str(count),
                    "X-Pagination-Item-Count": str(len(items))})

    def client_ok(self):
        return self.headers.get("trakt-api-key") == self.store.data["client"]["client_id"]

    def authorized(self):
        auth = self.headers.get("Authorization", "")
        token = auth[7:] if auth.startswith("Bearer ") else None
        expires = self.store.state["tokens"].get(token)
        return expires is not None and expires > time.time()

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def do_DELETE(self):
        self.route("DELETE")

    def route(self, method):
        url = urlsplit(self.path)
        parts = [p for p in url.path.split("/") if p]
        query = parse_qs(url.query)
        with LOCK:
            if parts[:2] == ["oauth", "authorize"]:
                return self.authorize(query)
            if parts[:1] == ["oauth"]:
                return self.oauth(parts[1] if len(parts) > 1 else "", self.body())
            if not self.client_ok():
                return self.reply(403, {"error": "invalid_api_key"})
            public = parts[:1] in (["movies"], ["shows"], ["search"])
            if not public and not self.authorized():
                return self.reply(401, {"error": "invalid_token"})
            payload = self.body() if method == "POST" else {}
            if payload is None:
                return self.reply(400, {"error": "invalid_json"})
            handled = self.api(method, parts, query, payload)
            if handled is None:
                self.reply(404, {"error": "not_found"})

    # --- OAuth ---
    def authorize(self, query):
        q = {k: v[0] for k, v in query.items()}
        client = self.store.data["client"]
        if q.get("client_id") != client["client_id"] or q.get("redirect_uri") != client["redirect_uri"]:
            return self.reply(400, {"error": "invalid_client"})
        if q.get("response_type") != "code" or q.get("code_challenge_method") != "S256" or not q.get("code_challenge"):
            return self.reply(400, {"error": "invalid_request"})
        code = secrets.token_urlsafe(16)
        self.store.state["codes"][code] = {"challenge": q["code_challenge"], "redirect_uri": q["redirect_uri"]}
        location = q["redirect_uri"] + "?" + urlencode({"code": code, "state": q.get("state", "")})
        self.reply(302, None, {"Location": location})

    def oauth(self, action, body):
        client = self.store.data["client"]
        if body is None or body.get("client_id") != client["client_id"]:
            return self.reply(401, {"error": "invalid_client"})
        state = self.store.state
        if action == "revoke":
            state["tokens"].pop(body.get("token"), None)
            self.store.save()
            return self.reply(200, {})
        if action != "token":
            return self.reply(404, {"error": "not_found"})
        if body.get("grant_type") == "authorization_code":
            grant = state["codes"].pop(body.get("code"), None)
            verifier = body.get("code_verifier", "")
            challenge = base64.urlsafe_b64encode(hashlib.sha256(verifier.encode("ascii")).digest()).rstrip(b"=").decode()
            if grant is None or grant["redirect_uri"] != body.get("redirect_uri") or grant["challenge"] != challenge:
                return self.reply(400, {"error": "invalid_grant"})
        elif body.get("grant_type") == "refresh_token":
            old = state["refresh"].pop(body.get("refresh_token"), None)
            if old is None:
                return self.reply(400, {"error": "invalid_grant"})
            state["tokens"].pop(old, None)
        else:
            return self.reply(400, {"error": "unsupported_grant_type"})
        tokens = self.store.issue_tokens()
        self.store.save()
        self.reply(200, tokens)

    # --- API ---
    def api(self, method, parts, query, body):
        s, st = self.store, self.store.state
        if method == "GET" and parts == ["users", "settings"]:
            return self.reply(200, {"user": s.data["user"]}) or True
        if method == "POST" and len(parts) == 2 and parts[0] == "scrobble" and parts[1] in ("start", "pause", "stop"):
            return self.scrobble(parts[1], body)
        if parts[:1] == ["sync"]:
            return self.sync(method, parts[1:], query, body)
        if parts[:2] == ["users", "me"] and len(parts) >= 3:
            if parts[2] == "ratings" and method == "GET" and len(parts) == 4:
                kind = parts[3][:-1]
                items = [{"rated_at": r["rated_at"], "rating": r["rating"], "type": kind, kind: r["media"]}
                         for r in st["ratings"] if r["type"] == kind]
                return self.page(items, query) or True
            if parts[2] == "lists":
                return self.lists(method, parts[3:], query, body)
        if method == "GET" and len(parts) == 2 and parts[0] in ("movies", "shows") and parts[1] in ("trending", "popular"):
            kind = parts[0][:-1]
            catalog = s.data["catalog"][parts[0]]
            key = "trending_rank" if parts[1] == "trending" else "popular_rank"
            ranked = sorted((m for m in catalog if key in m), key=lambda m: m[key])
            strip = lambda m: {"title": m["title"], "year": m.get("year"), "ids": m["ids"]}
            items = [{"watchers": 10 * (len(ranked) - i), kind: strip(m)} for i, m in enumerate(ranked)] \
                if parts[1] == "trending" else [strip(m) for m in ranked]
            return self.page(items, query) or True
        if method == "GET" and len(parts) == 3 and parts[:2] == ["search", "tmdb"]:
            show = s.media("show", {"tmdb": int(parts[2])})
            items = [] if show is None else [{"type": "show", "score": 1000, "show": {"title": show["title"], "ids": show["ids"]}}]
            return self.reply(200, items) or True
        if method == "GET" and len(parts) in (4, 6) and parts[0] == "shows" and parts[2] == "seasons":
            show = s.media("show", {"trakt": int(parts[1])})
            season = int(parts[3])
            if show is None:
                return None
            if len(parts) == 4:
                return self.reply(200, {"number": season, "ids": {"trakt": show["ids"]["trakt"] * 100 + season}}) or True
            for ep in show.get("episodes", []):
                if ep["season"] == season and ep["number"] == int(parts[5]):
                    return self.reply(200, ep) or True
            return None
        return None

    def media_of(self, body):
        for kind in ("movie", "episode"):
            if kind in body:
                ids = body[kind].get("ids", {})
                if kind == "movie":
                    return kind, self.store.media("movie", ids)
                return kind, self.store.episode(ids.get("trakt"))[1]
        return None, None

    def history_item(self, kind, ids, watched_at):
        if kind == "movie":
            movie = self.store.media("movie", ids)
            return None if movie is None else {"type": "movie", "movie": movie}
        show, ep = self.store.episode(ids.get("trakt"))
        if ep is None:
            return None
        return {"type": "episode", "episode": ep, "show": {"title": show["title"], "ids": show["ids"]}}

    def scrobble(self, action, body):
        kind, media = self.media_of(body)
        if media is None:
            return self.reply(404, {"error": "not_found"}) or True
        progress = float(body.get("progress", 0))
        st = self.store.state
        if action == "stop":
            recent = [e for e in st["scrobbles"] if e["action"] == "stop" and e["media"] == media["ids"]
                      and time.time() - e["at"] < 3600]
            if recent and progress >= 80:
                return self.reply(409, {"watched_at": now_iso(), "expires_at": now_iso()}) or True
        st["scrobbles"].append({"action": action, "progress": progress, "media": media["ids"], "at": time.time()})
        recorded = "scrobble" if action == "stop" and progress >= 80 else action
        if recorded == "scrobble":
            item = self.history_item(kind, media["ids"], now_iso())
            item.update({"id": self.store.next_id(), "watched_at": now_iso(), "action": "scrobble"})
            st["history"].append(item)
        self.store.save()
        return self.reply(201, {"id": self.store.next_id(), "action": recorded, "progress": progress,
                                kind: {"ids": media["ids"]}}) or True

    def sync(self, method, rest, query, body):
        st = self.store.state
        if rest == ["history"] and method == "GET":
            return self.page(sorted(st["history"], key=lambda h: h["watched_at"], reverse=True), query) or True
        if rest == ["history"] and method == "POST":
            added, not_found = {"movies": 0, "episodes": 0}, {"movies": [], "episodes": []}
            for group, kind in (("movies", "movie"), ("episodes", "episode")):
                for entry in body.get(group, []):
                    item = self.history_item(kind, entry.get("ids", {}), entry.get("watched_at"))
                    if item is None:
                        not_found[group].append(entry)
                        continue
                    item.update({"id": self.store.next_id(), "watched_at": entry.get("watched_at") or now_iso(), "action": "watch"})
                    st["history"].append(item)
                    added[group] += 1
            self.store.save()
            return self.reply(201, {"added": added, "not_found": not_found}) or True
        if len(rest) >= 1 and rest[0] in ("watchlist", "favorites", "ratings"):
            name = rest[0]
            if method == "GET" and len(rest) == 2 and name != "ratings":
                kind = rest[1][:-1]
                items = [{"rank": i + 1, "id": e["id"], "listed_at": e["at"], "type": kind, kind: e["media"]}
                         for i, e in enumerate(e for e in st[name] if e["type"] == kind)]
                return self.page(items, query) or True
            if method == "POST" and (len(rest) == 1 or rest[1:] == ["remove"]):
                remove = rest[1:] == ["remove"]
                counts, not_found = {}, {}
                for group in ("movies", "shows"):
                    kind = group[:-1]
                    counts[group], not_found[group] = 0, []
                    for entry in body.get(group, []):
                        media = self.store.media(kind, entry.get("ids", {}))
                        if media is None:
                            not_found[group].append(entry)
                            continue
                        st[name] = [e for e in st[name] if not (e["type"] == kind and e["media"]["ids"] == media["ids"])]
                        if not remove:
                            st[name].append({"id": self.store.next_id(), "type": kind, "media": media, "at": now_iso(),
                                             "rating": entry.get("rating"), "rated_at": entry.get("rated_at") or now_iso()})
                        counts[group] += 1
                self.store.save()
                return self.reply(200 if remove else 201,
                                  {("deleted" if remove else "added"): counts, "not_found": not_found}) or True
        return None

    def lists(self, method, rest, query, body):
        st = self.store.state
        if not rest and method == "GET":
            return self.reply(200, [{k: v for k, v in l.items() if k != "items"} | {"item_count": len(l["items"])}
                                    for l in st["lists"]]) or True
        if not rest and method == "POST":
            if not str(body.get("name", "")).strip():
                return self.reply(422, {"error": "name required"}) or True
            new = {"name": body["name"], "description": body.get("description"), "privacy": body.get("privacy", "private"),
                   "ids": {"trakt": self.store.next_id(), "slug": body["name"].lower().replace(" ", "-")}, "items": []}
            st["lists"].append(new)
            self.store.save()
            return self.reply(201, {k: v for k, v in new.items() if k != "items"} | {"item_count": 0}) or True
        if rest == ["reorder"] and method == "POST":
            order = body.get("rank", [])
            st["lists"].sort(key=lambda l: order.index(l["ids"]["trakt"]) if l["ids"]["trakt"] in order else len(order))
            self.store.save()
            return self.reply(200, {"updated": len(order)}) or True
        found = [l for l in st["lists"] if rest and str(l["ids"]["trakt"]) == rest[0]]
        if not found:
            return None
        target = found[0]
        if len(rest) == 1 and method == "DELETE":
            st["lists"].remove(target)
            self.store.save()
            return self.reply(204) or True
        if rest[1:2] != ["items"]:
            return None
        if method == "GET" and len(rest) == 3:
            kind = rest[2][:-1]
            items = [{"rank": i + 1, "id": e["id"], "listed_at": e["at"], "type": e["type"], e["type"]: e["media"]}
                     for i, e in enumerate(target["items"])]
            return self.page([i for i in items if i["type"] == kind], query) or True
        if method == "POST" and rest[2:] == ["reorder"]:
            order = body.get("rank", [])
            target["items"].sort(key=lambda e: order.index(e["id"]) if e["id"] in order else len(order))
            self.store.save()
            return self.reply(200, {"updated": len(order)}) or True
        if method == "POST" and rest[2:] in ([], ["remove"]):
            remove = rest[2:] == ["remove"]
            counts = {"movies": 0, "shows": 0}
            for group in ("movies", "shows"):
                for entry in body.get(group, []):
                    media = self.store.media(group[:-1], entry.get("ids", {}))
                    if media is None:
                        continue
                    target["items"] = [e for e in target["items"] if e["media"]["ids"] != media["ids"]]
                    if not remove:
                        target["items"].append({"id": self.store.next_id(), "type": group[:-1], "media": media, "at": now_iso()})
                    counts[group] += 1
            self.store.save()
            return self.reply(200 if remove else 201, {("deleted" if remove else "added"): counts}) or True
        return None


def main():
    parser = argparse.ArgumentParser(description="Trakt stand-in")
    parser.add_argument("port", type=int)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--state", default=None, help="file that keeps what the app writes")
    parser.add_argument("--token-lifetime", type=int, default=86400)
    args = parser.parse_args()
    with open(args.data) as f:
        data = json.load(f)
    Handler.store = Store(data, args.state, args.token_lifetime)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"trakt-standin: listening on http://127.0.0.1:{server.server_address[1]}/", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
