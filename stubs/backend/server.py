#!/usr/bin/env python3
"""Stand-in for the tracker's PHP backend (the real one can't be had here).

Serves the endpoints the app calls under /backend/api/ on 127.0.0.1, computing every answer from a
JSON data file that it reads again on each request.
Usage: python3 server.py PORT [DATA_FILE]   (DATA_FILE defaults to data.json beside this script)
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(__file__), "data.json")


def fixes(user):
    """The user's fixes, newest first."""
    return sorted(user.get("fixes", []), key=lambda f: f["timestamp"], reverse=True)


def point(fix):
    return {k: fix[k] for k in ("timestamp", "latitude", "longitude")}


def answer(name, query, data):
    users = {u["tracking_id"]: u for u in data["users"]}
    user = users.get(query.get("login_id") or query.get("tracker_id"))
    if name == "get-user-credentials.php":
        if not user:
            return 404, {"error": "unknown login_id"}
        return 200, {k: user[k] for k in ("customer_name", "email", "mobile_number")}
    if name == "location-history.php":
        date = query.get("date", "")
        return 200, [point(f) for f in fixes(user or {}) if f["timestamp"].startswith(date + " ")]
    if name == "get-user-location.php":
        latest = fixes(user or {})[:1]
        if not latest:
            return 200, {"success": False}
        return 200, {"success": True, "location": dict(point(latest[0]), speed=latest[0].get("speed", 0))}
    if name == "get-android-api-key.php":
        key = data.get("api_key")
        return 200, {"success": bool(key), "api_key": key, "message": "ok" if key else "no key"}
    if name == "final-superadmin.php" and query.get("action") == "get_active_devices":
        devices = [{"tracker_id": u["tracking_id"], "name": u["customer_name"], "email": u["email"],
                    "status": u["status"], "last_update": (fixes(u)[:1] or [{}])[0].get("timestamp")}
                   for u in data["users"] if u["status"] == "active"]
        return 200, {"success": True, "devices": devices}
    if name == "final-superadmin.php" and query.get("action") == "get_device_location":
        latest = fixes(user or {})[:1]
        return 200, {"success": True, "location": point(latest[0])} if latest else {"success": False}
    return 404, {"success": False, "message": "unknown endpoint"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        folder, _, name = url.path.rpartition("/")
        with open(DATA) as f:
            data = json.load(f)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        status, body = answer(name, query, data) if folder == "/backend/api" else (404, {"success": False})
        payload = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
