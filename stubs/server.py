#!/usr/bin/env python3
# Stands in for the game's server: answers the calls of api.API (form POSTs to /<action>) from a
# JSON world file and keeps the writes (comments, claims, points, achievements, joins, tokens) in
# memory. Every reply is HTTP 200 with a JSON object holding "code" (200 = success), "error" and
# the data. GET /img/<name>.png gives a small solid PNG.
# Usage: python3 stubs/server.py [--port 8765] stubs/world.json
import json
import secrets
import struct
import sys
import time
import zlib
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

W = {}          # the world
SESSIONS = {}   # session key -> user id
QUIZ_REPEAT, PASSCODE, PREDICTION = 3, 4, 5  # challenge types, as in C.challengeType


class Fail(Exception):
    def __init__(self, code, message):
        super().__init__(message)
        self.code = code


def find(kind, item_id, rows=None):
    for row in W[kind] if rows is None else rows:
        if str(row["id"]) == str(item_id):
            return row
    raise Fail(404, "Not found in %s: %s" % (kind, item_id))


def scalars(row):
    return {k: v for k, v in row.items() if not isinstance(v, (list, dict))}


def person(user):
    return {k: user.get(k) for k in ("id", "name", "photo", "photoLarge")}


def matches(text, keywords):
    return not keywords or keywords.lower() in str(text).lower()


def bundle_flags(bundle):
    return {k: bundle.get(k, False) for k in ("teamCreateEnabled", "teamJoinEnabled")}


def master_points(u, master):
    return sum(u["bundlePoints"].get(str(b["id"]), 0) for b in W["bundles"] if b["masterId"] == master["id"])


def add_points(u, bundle_id, points):
    u["points"] += points
    u["bundlePoints"][str(bundle_id)] = u["bundlePoints"].get(str(bundle_id), 0) + points


def award(u, items):
    """The items (achievements) that the user earns for the first time, recorded for the user."""
    earned = u.setdefault("achievements", [])
    new = [i for i in items if i["name"] not in earned]
    earned.extend(i["name"] for i in new)
    return new


def team_in(u, bundle_id):
    """The user's team in the bundle, or None."""
    return next((t for t in W["teams"] if t["bundleId"] == bundle_id and u["id"] in t["members"]), None)


def next_id(rows):
    return max([r["id"] for r in rows] + [0]) + 1


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S")


def login(p, _):
    for user in W["users"]:
        if user["userName"] == p.get("userName"):
            key = secrets.token_hex(8)
            SESSIONS[key] = user["id"]
            return {"sessionKey": key, "user": person(user)}
    raise Fail(404, "Unknown user")


def widget(p, u):
    if p.get("bundleId"):
        points = u.get("bundlePoints", {}).get(str(find("bundles", p["bundleId"])["id"]), 0)
    elif p.get("masterId"):
        points = master_points(u, find("masters", p["masterId"]))
    else:
        points = u["points"]
    return {"points": points, "pointsRemaining": u.get("pointsRemaining", 0),
            "name": u["name"], "photo": u["photo"]}


def projects(p, u):
    master = find("masters", p.get("masterId"))
    rows = [scalars(b) for b in W["bundles"] if b["masterId"] == master["id"]]
    return {"data": rows, "user": dict(person(u), points=master_points(u, master))}


def teams(p, u):
    scope, scope_id = p.get("scope"), p.get("scopeId")
    rows = W["teams"]
    reply = {}
    if scope == "bundle":
        bundle = find("bundles", scope_id)
        rows = [t for t in rows if t["bundleId"] == bundle["id"]]
        reply["teamCreatedInProject"] = any(t["creatorId"] == u["id"] for t in rows)
        reply["game"] = bundle_flags(bundle)
    elif scope == "user":
        rows = [t for t in rows if int(scope_id or u["id"]) in t["members"]]
    reply["data"] = [dict(scalars(t), memberCount=len(t["members"]))
                     for t in rows if matches(t["name"], p.get("keywords"))]
    return reply


def topic_row(topic, u):
    return dict(scalars(topic), joined=u["id"] in topic["players"], playerCount=len(topic["players"]),
                challengeCompleted=topic.get("completedBy", {}).get(str(u["id"]), 0))


def games(p, u):
    reply = {}
    if p.get("scope") == "user":
        rows = [t for t in W["topics"] if int(p.get("scopeId") or u["id"]) in t["players"]]
    else:
        bundle = find("bundles", p.get("scopeId"))
        rows = [t for t in W["topics"] if t["bundleId"] == bundle["id"]]
        category = p.get("category")
        if category and category != "0":
            reply["category"] = find("categories", category, bundle["categories"])
            rows = [t for t in rows if str(t["categoryId"]) == category]
        team = team_in(u, bundle["id"])
        reply.update(bundle=scalars(bundle), private=bundle.get("private", False),
                     categories=[dict(c, selected=str(c["id"]) == category) for c in bundle["categories"]],
                     buttons=bundle.get("buttons") or None, showcases=bundle.get("showcases", []))
        if team:
            reply["team"] = scalars(team)
    if p.get("limit"):
        rows = rows[:int(p["limit"])]
    if not rows:
        raise Fail(404, "No topics found")
    reply["data"] = [topic_row(t, u) for t in rows]
    return reply


def join_game(p, u):
    topic = find("topics", p.get("gameId"))
    if (topic["unlockable"] or topic["private"]) and u["id"] not in topic["players"]:
        raise Fail(403, "This topic is locked")
    if u["id"] not in topic["players"]:
        topic["players"].append(u["id"])
    return {"joined": True}


def comments(p, _):
    rows = [c for c in W["comments"] if (not p.get("scope") or c["scope"] == p["scope"])
            and (p.get("scopeId") is None or str(c["scopeId"]) == p["scopeId"])]
    rows = sorted(rows, key=lambda c: c["id"], reverse=True)[:int(p.get("limit") or 0) or None]
    out = []
    for c in rows:
        user = find("users", c["userId"])
        out.append(dict(c, userName=user["name"], userPhoto=user["photo"]))
    return {"data": out}


def topic_of(scope, scope_id):
    """The topic of a comment's scope (a game, a challenge or a claim)."""
    if scope == "claim":
        scope, scope_id = "challenge", find("claims", scope_id)["challengeId"]
    if scope == "challenge":
        scope_id = find("challenges", scope_id)["topicId"]
    return find("topics", scope_id)


def comment(p, u):
    if not p.get("scope") or not p.get("scopeId"):
        raise Fail(400, "The comment has no scope")
    if not p.get("body", "").strip():
        raise Fail(400, "The comment is empty")
    topic = topic_of(p["scope"], p["scopeId"])
    new_id = next_id(W["comments"])
    W["comments"].append({"id": new_id, "scope": p["scope"], "scopeId": p["scopeId"], "userId": u["id"],
                          "body": p["body"], "createdAt": now()})
    reward = W["commentRewards"].get(p["scope"], {})
    points = reward.get("actionPoints", 0)
    add_points(u, topic["bundleId"], points)
    return {"id": new_id, "actionPoints": points, "items": award(u, reward.get("items", []))}


def claim(p, u):
    c = find("challenges", p.get("challengeId"))
    if c["type"] != QUIZ_REPEAT and any(x["challengeId"] == c["id"] and x["userId"] == u["id"] for x in W["claims"]):
        raise Fail(409, "Challenge already completed")
    reply = {"challengeId": c["id"], "challengeType": c["type"]}
    if "answer" in c and p.get("answer", "").strip().lower() != c["answer"].lower():
        if c["type"] == PASSCODE:
            raise Fail(400, "Wrong passcode")
        return dict(reply, quizCorrect=False, quizAnswer=c["answer"], points=0)
    points = 0 if c["type"] == PREDICTION else c["points"]  # a prediction's points follow its result
    add_points(u, find("topics", c["topicId"])["bundleId"], points)
    record = {"id": next_id(W["claims"]), "challengeId": c["id"], "userId": u["id"], "createdAt": now()}
    W["claims"].append(record)
    return dict(reply, **record, nextChallengeId=c.get("nextChallengeId"), message=c.get("message"),
                points=points, quizCorrect="answer" in c, gameUnlocked="unlocksTopic" in c,
                challengeUnlocked="unlocksChallenge" in c, items=award(u, c.get("items", [])),
                personality=c.get("personality"))


def team(p, u):
    t = find("teams", p.get("teamId"))
    bundle = find("bundles", t["bundleId"])
    follows = u.get("follows", [])
    members = [find("users", m) for m in t["members"]]
    return {"joined": u["id"] in t["members"],
            "teamJoinedInProject": team_in(u, bundle["id"]) is not None,
            "teamCreator": t["creatorId"] == u["id"], "game": bundle_flags(bundle), "team": scalars(t),
            "data": [dict(person(m), followed=m["id"] in follows)
                     for m in members if matches(m["name"], p.get("keywords"))]}


def join_team(p, u, join=True):
    t = find("teams", p.get("teamId"))
    members = t["members"]
    if (u["id"] in members) == join:
        raise Fail(400, "Already in the team" if join else "Not in the team")
    if join:
        if not find("bundles", t["bundleId"])["teamJoinEnabled"]:
            raise Fail(403, "Joining teams is closed in this project")
        if team_in(u, t["bundleId"]):
            raise Fail(409, "Already in another team of this project")
        members.append(u["id"])
    else:
        members.remove(u["id"])
    return {"joined": join}


def reward(p, u):
    r = find("rewards", p.get("rewardId"))
    date = r.get("unlockedBy", {}).get(str(u["id"]))
    return dict(scalars(r), unlocked=date is not None, unlockedAt=date)


def rewards(p, _):
    bundle = find("bundles", p.get("scopeId"))
    return {"data": [scalars(r) for r in W["rewards"] if r["bundleId"] == bundle["id"]]}


def alerts(p, u):
    if not W.get("alert"):
        raise Fail(404, "No alert")
    return W["alert"]


def update_user(p, u):
    if not p.get("deviceToken"):
        raise Fail(400, "No device token")
    stored = {k: p[k] for k in ("deviceToken", "masterId", "gameId") if k in p}
    u.update(stored)
    return stored


ACTIONS = {
    "login": login, "widget": widget, "projects": projects, "teams": teams, "games": games,
    "inbox/count": lambda p, u: {"unread": u["inboxUnread"]},
    "notifications/count": lambda p, u: {"unread": u["notificationsUnread"]},
    "game/join": join_game, "comments": comments, "comment": comment, "team": team,
    "team/join": join_team, "team/unjoin": lambda p, u: join_team(p, u, False),
    "reward": reward, "rewards": rewards, "claim": claim, "alerts": alerts, "user/update": update_user,
}


def answer(action, p):
    if action not in ACTIONS:
        raise Fail(404, "Unknown action: " + action)
    user = None
    if action != "login":
        if p.get("sessionKey") not in SESSIONS:
            raise Fail(401, "Not signed in")
        user = find("users", SESSIONS[p["sessionKey"]])
    return ACTIONS[action](p, user)


def png(name):
    rgb = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 8, 8, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress((b"\0" + rgb * 8) * 8)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    def send(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        form = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        params = {k: v[0] for k, v in parse_qs(form, keep_blank_values=True).items()}
        try:
            reply = dict({"code": 200, "error": None}, **answer(self.path.strip("/"), params))
        except Fail as e:
            reply = {"code": e.code, "error": str(e)}
        except Exception as e:
            reply = {"code": 500, "error": "%s: %s" % (type(e).__name__, e)}
        self.send(json.dumps(reply).encode("utf-8"), "application/json")

    def do_GET(self):
        if self.path.startswith("/img/") and self.path.endswith(".png"):
            self.send(png(self.path), "image/png")
        else:
            self.send_error(404)

    def log_message(self, *args):
        pass


def main(args):
    port = 8765
    if args[:1] == ["--port"]:
        port, args = int(args[1]), args[2:]
    if len(args) != 1:
        sys.exit("usage: server.py [--port 8765] world.json")
    with open(args[0], encoding="utf-8") as f:
        W.update(json.load(f))
    server = HTTPServer(("localhost", port), Handler)
    print("listening on %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main(sys.argv[1:])
