#!/usr/bin/env bash
# Stands in for the integration server host's start script (not product code): starts one MSH.
# Usage (after `mvn -B install`): stubs/example/msh.sh <home> <port> <store data file>
set -euo pipefail
repo="$(cd "$(dirname "$0")/../.." && pwd)"
home="$(mkdir -p "$1" && cd "$1" && pwd)"
data="$(cd "$(dirname "$3")" && pwd)/$(basename "$3")"
cpfile="$repo/001_com/target/start.classpath"
if [ ! -f "$cpfile" ]; then
  (cd "$repo" && mvn -B -q dependency:build-classpath -pl 001_com -Dmdep.outputFile="$cpfile" >&2)
fi
mar="$HOME/.m2/repository/org/apache/rampart/rampart/1.6.1/rampart-1.6.1.mar"
cp="$repo/001_com/target/classes:$repo/002_doc/target/classes:$(cat "$cpfile"):$mar"
cwd="$PWD"
cd "$home"
exec java -Dinput.dir="$cwd" -Das4.config="$repo/001_com/config" -cp "$cp" standin.host.Start "$home" "$2" "$data"
