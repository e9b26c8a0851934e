#!/bin/bash
# Builds what the program needs and starts it in Equinox.
# Usage: ./run.sh [data folder] [more launcher arguments]   (data folder default: ~/.bfolders)
set -e
cd "$(dirname "$0")"
DATA=$(realpath -m "${1:-$HOME/.bfolders}"); shift || true
if [ ! -f ~/.m2/repository/com/fensalix/bfolders/runtime/org.apache.batik.css/1.17.0/org.apache.batik.css-1.17.0.jar ] ||
   [ ! -f ~/.m2/repository/com/fensalix/bfolders/runtime/org.apache.commons.jxpath/1.3.0/org.apache.commons.jxpath-1.3.0.jar ]; then
	mvn -q -f runtime/pom.xml install
fi
if [ -z "$SKIP_BUILD" ] || [ ! -d target/bundles ]; then
	rm -rf target/bundles
	mvn -q -Prun package -DskipTests
fi
# One configuration area per user, as one install has, whatever the data folder: it keeps the trial start.
CONF="$HOME/.bfolders.config"
mkdir -p "$DATA" "$CONF"
FRAMEWORK=$(ls target/bundles/org.eclipse.osgi-*.jar)
LAUNCHER=$(ls target/bundles/org.eclipse.equinox.launcher-*.jar)
BUNDLES=
for jar in target/bundles/*.jar target/com.fensalix.bfolders.eclipse-*.jar; do
	mf=$(unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r')
	name=$(echo "$mf" | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case "$name" in ""|org.eclipse.osgi|org.eclipse.equinox.launcher) continue;; esac
	entry="reference\\:file\\:$(realpath "$jar")"
	case "$name" in
		org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle) entry="$entry@2:start";;
		org.eclipse.core.runtime) entry="$entry@4:start";;
	esac
	BUNDLES="$BUNDLES${BUNDLES:+,}$entry"
done
cat > "$CONF/config.ini" <<INI
osgi.bundles=$BUNDLES
osgi.bundles.defaultStartLevel=4
osgi.framework=file\\:$(realpath "$FRAMEWORK")
eclipse.application=com.fensalix.bfolders.eclipse.application
eclipse.product=com.fensalix.bfolders.eclipse.product
osgi.instance.area=file\\:$DATA
osgi.user.area=file\\:$CONF/user
eclipse.consoleLog=true
osgi.compatibility.bootdelegation=true
osgi.clean=true
org.eclipse.update.reconcile=false
INI
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
if [ -z "$DISPLAY" ]; then
	export DISPLAY=:$(( 90 + RANDOM % 9 ))
	Xvfb $DISPLAY -screen 0 1280x800x24 -nolisten tcp >/dev/null 2>&1 &
	XVFB=$!
	trap 'kill $XVFB 2>/dev/null' EXIT
	sleep 1
fi
java -jar "$LAUNCHER" -install "$(realpath target/bundles)" -configuration "$CONF" -data "$DATA" -consoleLog "$@"
