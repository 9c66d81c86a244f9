#!/bin/bash
# Starts the registry stand-in (127.0.0.1:1505, user admin, password admin) and the Eclipse IDE with the VSE Manager
# plug-in, under the current DISPLAY or xvfb-run when there is none; with "test", runs the JUnit tests inside the
# workbench instead (the tests start their own stand-in; VSE_TESTS=class,... runs only those). Build first: mvn -DskipTests package (mvn verify for test).
# usage: eclipse/run.sh [test]
set -euo pipefail
cd "$(dirname "$0")/.."; T=$PWD/target; mode=${1:-ide}
jars=("$T"/com.ca.lisa.vse.manager.ui-*.jar)
[ "$mode" = test ] && jars+=("$T/com.ca.lisa.vse.manager.ui.tests.jar")
rm -f "$T"/eclipse/plugins/com.ca.lisa.vse.manager.ui*.jar
bash eclipse/host.sh "$T/eclipse" "${jars[@]}"
R=$T/run/$mode; mkdir -p "$R"
rm -rf "$T"/eclipse/configuration/org.eclipse.*   # the bundle and extension caches of the replaced plug-in
[ "$mode" = test ] && rm -rf "$R"/*
[ -f "$R/password" ] || head -c 24 /dev/urandom | base64 > "$R/password"
x=(); [ -n "${DISPLAY:-}" ] || x=(xvfb-run -a -s "-screen 0 1400x900x24")
args=(-jar "$T"/eclipse/plugins/org.eclipse.equinox.launcher_*.jar -consoleLog -data "$R/workspace"
  -eclipse.keyring "$R/secure_storage" -eclipse.password "$R/password")
if [ "$mode" = test ]; then
  exec "${x[@]}" java ${VSE_TESTS:+-Dvse.tests=$VSE_TESTS} "${args[@]}" -application com.ca.lisa.vse.manager.ui.uitest
fi
java -cp "$(ls "$T"/eclipse/plugins/com.google.gson_*.jar)" stubs/standin/RegistryStandIn.java 1505 admin admin &
trap 'kill $!' EXIT
"${x[@]}" java "${args[@]}"
