#!/usr/bin/env bash
# Starts the stub server (stubs/), then the MIDlet in MicroEmulator's Swing window (under Xvfb when there is no display).
# Usage: ./start.sh [stub-port]   (default 8090)
set -euo pipefail
cd "$(dirname "$0")"
PORT="${1:-8090}"
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/emulator.cp -Dmdep.includeScope=provided
java -cp target/classes stubserver.StubServer "$PORT" stubs/seed.txt &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update && apt-get install -y xvfb; }
  Xvfb :99 -screen 0 1024x768x24 & XVFB=$!
  trap 'kill $STUB $XVFB 2>/dev/null' EXIT
  export DISPLAY=:99
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dvideo.snapshot.encodings="encoding=jpeg" \
     -Dmicroedition.io.file.FileConnection.version=1.0 \
     -cp "target/classes:$(cat target/emulator.cp)" org.microemu.app.Main \
     --appclassloader system --propertiesjad target/Renren2009.jad com.meltavex.login.Renren2009
