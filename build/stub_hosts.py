"""Points the app's outside hosts at the stand-in server (stubs/server): writes target/stub/hosts for
-Djdk.net.hosts.file and, once, the server's key (target/stub/server.p12, a self-signed certificate
naming every host) and a trust store holding that certificate (target/stub/truststore.p12).
Arguments: the stand-in's address (Maven property stub.address) and the JDK's home (for keytool)."""
import os
import socket
import subprocess
import sys

HOSTS = ["api.eu.mailgun.net", "themes.example", "portal.example", "docs-host.example",
         "privacy-host.example", "jobs-server.example", "layouts.example", "clients3.google.com"]
PASSWORD = "changeit"

address, java_home = sys.argv[1], sys.argv[2]
out = os.path.join("target", "stub")
os.makedirs(out, exist_ok=True)
with open(os.path.join(out, "hosts"), "w") as f:
    # With jdk.net.hosts.file the JVM resolves names from this file only.
    f.write(f"{address} {' '.join(HOSTS)}\n127.0.0.1 localhost {socket.gethostname()}\n")

keytool = os.path.join(java_home, "bin", "keytool")
key, trust, cert = (os.path.join(out, n) for n in ("server.p12", "truststore.p12", "server.cer"))
if not os.path.exists(trust):
    for path in (key, trust):
        if os.path.exists(path):
            os.remove(path)
    common = ["-storetype", "PKCS12", "-storepass", PASSWORD, "-noprompt"]
    subprocess.run([keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "3650", "-dname", "CN=TrackItAll stand-in server",
                    "-ext", "SAN=" + ",".join("dns:" + h for h in HOSTS), "-keystore", key] + common, check=True)
    subprocess.run([keytool, "-exportcert", "-alias", "stub", "-keystore", key, "-file", cert] + common, check=True)
    subprocess.run([keytool, "-importcert", "-alias", "stub", "-file", cert, "-keystore", trust] + common, check=True)
