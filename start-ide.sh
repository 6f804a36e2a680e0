#!/bin/bash
# Starts the Eclipse IDE, assembled from Maven Central, with this plug-in installed. It needs a
# display (under Xvfb: xvfb-run -a ./start-ide.sh). Extra arguments go to Eclipse, for example
# -data DIR or -pluginCustomization FILE. Everything it writes goes under target/ide.
set -e
cd "$(dirname "$0")"
ide=$PWD/target/ide
mvn -B -q -Pide package dependency:copy-dependencies dependency:copy -DincludeScope=runtime \
	-Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory="$ide/jars"
mv -f "$ide/jars/biz.aQute.bnd-7.1.0.jar" "$ide/"

# Wrap the plain jars as bundles, under the names that the platform's bundles require.
bundles=reference:file:$PWD/target/com.ibm.ftt.common.tracing-1.0.0-SNAPSHOT.jar
for jar in "$ide"/jars/*.jar; do
	name=$(basename "$jar" .jar)
	artifact=${name%-*} version=${name##*-}
	if ! unzip -p "$jar" META-INF/MANIFEST.MF | grep -q Bundle-SymbolicName; then
		case $artifact in
			xml-apis-ext) bsn=org.w3c.css.sac ;;
			batik-*|lucene-*) bsn=org.apache.${artifact/-/.} ;;
			*) bsn=$artifact ;;
		esac
		printf 'Export-Package: *;version=%s\nImport-Package: *;resolution:=optional\n' "$version" > "$ide/wrap.bnd"
		java -jar "$ide/biz.aQute.bnd-7.1.0.jar" wrap -b "$bsn" -v "$version" -p "$ide/wrap.bnd" -o "$jar.wrapped" "$jar"
		mv -f "$jar.wrapped" "$jar"
	fi
	case $artifact in
		org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;;
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event|org.apache.aries.spifly.dynamic.bundle) start=@2:start ;;
		org.eclipse.core.runtime) start=@start ;;
		*) start= ;;
	esac
	bundles=$bundles,reference:file:$jar$start
done

mkdir -p "$ide/configuration"
cat > "$ide/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
osgi.install.area=$ide
INI
export NO_AT_BRIDGE=1 GDK_BACKEND=x11
exec java -cp "$ide"/jars/org.eclipse.osgi-*.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
	-configuration "$ide/configuration" -data "$ide/workspace" -clean "$@"
