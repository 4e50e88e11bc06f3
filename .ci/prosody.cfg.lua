-- Prosody for the push-message tests: 127.0.0.1:5222, open registration, plain auth without TLS.
run_as_root = true
storage = "memory"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "register"; "disco"; "ping" }
allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
log = { warn = "*console" }
VirtualHost "127.0.0.1"
