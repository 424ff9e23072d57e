#!/usr/bin/env bash
# Starts Debian's prosody on 127.0.0.1:5222 with the accounts the app and its tests use.
# Does nothing when the server is already up.
set -e
(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
export CHAT_DIR=/tmp/points-store-chat
cfg=$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua
rm -rf "$CHAT_DIR" && mkdir -p "$CHAT_DIR/data" && chown -R prosody:prosody "$CHAT_DIR"
for user in tester tester2 service default; do
    setpriv --reuid=prosody --regid=prosody --init-groups prosodyctl --config "$cfg" register $user localhost secret >/dev/null 2>&1
done
setpriv --reuid=prosody --regid=prosody --init-groups prosody -F --config "$cfg" >/dev/null 2>&1 &
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
    sleep 0.2
done
echo "prosody did not open 127.0.0.1:5222" >&2; exit 1
