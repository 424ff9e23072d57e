-- The local chat server for the app and its tests: plain c2s on 127.0.0.1:5222, no s2s.
local dir = os.getenv("CHAT_DIR") or "/tmp/points-store-chat"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "disco"; "roster"; "saslauth" }
modules_disabled = { "s2s"; "offline" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
certificates = dir
log = { info = dir .. "/prosody.log" }
VirtualHost "localhost"
