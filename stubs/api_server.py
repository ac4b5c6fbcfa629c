#!/usr/bin/env python3
"""Stand-in for the GalveRen API server, which can't be had here: it serves the four api/*.php
calls on loopback and computes each answer from the proxies in proxies.json beside it.

Usage: api_server.py PORT [PROXIES_FILE]
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlparse

PROXIES = json.loads(Path(sys.argv[2] if len(sys.argv) > 2 else Path(__file__).with_name("proxies.json")).read_text())
CLIENTS = {}  # client_id -> server_ip of its last heartbeat


def active_users(ip):
    return sum(1 for server in CLIENTS.values() if server == ip)


def proxy_json(proxy):
    return dict(proxy, active_users=active_users(proxy["ip"]))


def locations():
    counts = {}
    for proxy in PROXIES:
        counts[proxy["country"]] = counts.get(proxy["country"], 0) + 1
    return {"success": True, "is_premium": False,
            "locations": [{"code": code, "count": count} for code, count in counts.items()]}


def connection(country):
    fitting = [p for p in PROXIES if p["status"] == "available" and country in (None, p["country"])]
    if not fitting:
        return {"success": False, "proxy": None, "error": f"No available proxy for {country or 'any country'}"}
    return {"success": True, "proxy": proxy_json(min(fitting, key=lambda p: active_users(p["ip"])))}


def heartbeat(request):
    ip = request.get("server_ip")
    if not any(p["ip"] == ip for p in PROXIES):
        return {"success": False, "active_users": None, "error": f"Unknown server {ip}"}
    CLIENTS[request.get("client_id")] = ip
    return {"success": True, "active_users": active_users(ip)}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/api/get_locations.php":
            self.answer(locations())
        elif url.path == "/api/get_connection.php":
            self.answer(connection(parse_qs(url.query).get("country", [None])[0]))
        elif url.path == "/api/get_proxies.php":
            self.answer({"success": True, "is_premium": False, "proxies": [proxy_json(p) for p in PROXIES]})
        else:
            self.answer({"success": False, "error": "Not found"}, 404)

    def do_POST(self):
        if urlparse(self.path).path == "/api/heartbeat.php":
            self.answer(heartbeat(json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))))
        else:
            self.answer({"success": False, "error": "Not found"}, 404)

    def answer(self, body, status=200):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == "__main__":
    ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
