#!/usr/bin/env bash
# Starts the stub server (stubs/), then the MIDlet in MicroEmulator's Swing window (under Xvfb when there is no display).
# Usage: ./start.sh [stub-port]   (default 8090)
set -euo pipefail
cd "$(dirname "$0")"
PORT="${1:-8090}"
mvn -q -B package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/emulator.cp -Dmdep.includeScope=provided
# Phone memory: MicroEmulator's JSR-75 extension (org.microemu.cldc.file.FileSystem), registered from the config2.xml
# of its home (user.home below) and rooted on target/files, whose sub-folders are the roots (file:///root1/photo.jpg).
mkdir -p target/files/root1 target/home/.microemulator && cp stubs/photo.jpg target/files/root1/
printf '<config><extensions><extension><className>%s</className><properties><property name="fsRoot" value="%s"/></properties></extension></extensions></config>\n' \
  org.microemu.cldc.file.FileSystem "$PWD/target/files/" > target/home/.microemulator/config2.xml
java -cp target/classes stubserver.StubServer "$PORT" stubs/seed.txt &
STUB=$!
trap 'kill $STUB 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
  command -v Xvfb >/dev/null || { apt-get update && apt-get install -y xvfb; }
  Xvfb :99 -screen 0 1024x768x24 & XVFB=$!
  trap 'kill $STUB $XVFB 2>/dev/null' EXIT
  export DISPLAY=:99
fi
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -Dvideo.snapshot.encodings="encoding=jpeg" -Duser.home="$PWD/target/home" \
     -cp "target/classes:$(cat target/emulator.cp)" org.microemu.app.Main \
     --appclassloader system --propertiesjad target/Renren2009.jad com.meltavex.login.Renren2009
