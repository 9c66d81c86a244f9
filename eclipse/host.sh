#!/bin/bash
# Assembles the Eclipse IDE of bundles.txt into OUT (plugins/ + configuration/config.ini), once, then adds the given
# plug-in jars and lists every bundle in config.ini.
# usage: eclipse/host.sh OUT [plug-in jars...]
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd); OUT=$1; shift
arch=$(uname -m); [ "$arch" = aarch64 ] || arch=x86_64
manifest() { unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g'; }
header() { echo "$2" | grep -m1 "^$1:" | cut -d' ' -f2 | cut -d';' -f1 || true; }
install() { # jar: copied as <bsn>_<version>.jar, a jar that is no bundle is left out
  local m; m=$(manifest "$1"); local bsn; bsn=$(header Bundle-SymbolicName "$m")
  [ -n "$bsn" ] && cp "$1" "$OUT/plugins/${bsn}_$(header Bundle-Version "$m").jar" || true
}
if [ ! -d "$OUT/plugins" ]; then
  W=$OUT.work; rm -rf "$W"; mkdir -p "$W/jars" "$OUT.tmp/plugins" "$OUT.tmp/configuration"
  lines=$(sed -e 's/#.*//' -e "s/ARCH/$arch/" -e '/^ *$/d' "$HERE/bundles.txt")
  { echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>host</groupId><artifactId>host</artifactId><version>1</version><packaging>pom</packaging>'
    echo '<build><plugins><plugin><artifactId>maven-dependency-plugin</artifactId><version>3.6.1</version>'
    echo "<configuration><outputDirectory>$W/jars</outputDirectory><artifactItems>"
    echo "$lines" | while IFS=': ' read -r g a v rest; do
      echo "<artifactItem><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version></artifactItem>"
    done
    echo '</artifactItems></configuration></plugin></plugins></build></project>'; } > "$W/pom.xml"
  mvn -q -B -f "$W/pom.xml" dependency:copy
  OUT=$OUT.tmp
  echo "$lines" | while IFS=': ' read -r g a v kind bsn export; do
    jar=$W/jars/$a-$v.jar
    if [ "${kind:-}" = wrap ]; then
      printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n-noextraheaders: true\n' "$export" > "$W/$bsn.bnd"
      java -jar "$W/jars/biz.aQute.bnd-6.4.0.jar" wrap -f -b "$bsn" -v "$export" -p "$W/$bsn.bnd" -o "$W/$bsn.jar" "$jar" >/dev/null
      install "$W/$bsn.jar"
    elif [ -z "${kind:-}" ]; then
      install "$jar"
    fi
  done
  OUT=${OUT%.tmp}; mv "$OUT.tmp" "$OUT"; rm -rf "$W"
fi
for jar in "$@"; do install "$jar"; done
{ # every bundle but the framework and the launcher; start levels as in an SDK's bundles.info
  printf 'osgi.bundles='
  sep=''
  for j in "$OUT"/plugins/*.jar; do
    b=$(basename "$j"); sl=''
    case ${b%%_*} in
      org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
      org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) sl='@2:start';;
      org.eclipse.core.runtime) sl='@4:start';;
    esac
    printf '%s%s%s' "$sep" "$b" "$sl"; sep=','
  done
  echo
  echo "osgi.bundles.defaultStartLevel=4"
  echo "osgi.framework=file\:plugins/$(basename "$OUT"/plugins/org.eclipse.osgi_*.jar)"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "eclipse.product=org.eclipse.platform.ide"
} > "$OUT/configuration/config.ini"
