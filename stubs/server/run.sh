#!/usr/bin/env bash
# Starts the stand-in server for the app's real servers (stubs/server) on 127.0.0.1:443 and :9133, or
# on the ports given. It builds nothing: `mvn -B -o test-compile` makes target/test-classes and the key store.
set -euo pipefail
base=$(cd "$(dirname "$0")/../.." && pwd)
gson=${M2_REPO:-$HOME/.m2/repository}/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar
exec java -cp "$base/target/test-classes:$gson" stubs.server.StubServer "$base/target/stubs-server.jks" "$base/stubs/server" "$@"
