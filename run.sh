#!/bin/sh
# Starts the built program (mvn install first). Its working folder is work/ (or $AREKA_HOME): the
# program opens _storage/, _driver/, _samples/ and _schema4Xml/ there by relative paths.
root=$(cd "$(dirname "$0")" && pwd)
work=${AREKA_HOME:-$root/work}
mkdir -p "$work/plugins" "$work/_driver"
cp -u "$root"/build/dist/target/plugins/*.jar "$work/plugins/" || exit 1   # plug-ins added from an update site stay
cp -r "$root"/002_monitor/data/. "$root"/003_util/data/. "$work/"
cd "$work" || exit 1
rm -rf configuration; mkdir configuration   # stale plugin.xml survives -clean when jars are rebuilt with the same version
bundles=$(for j in plugins/*.jar; do
  n=${j#plugins/}
  case $n in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue;; esac        # framework, launcher
  unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Bundle-SymbolicName' || continue     # plain jars (batik-*, commons-*)
  case $n in
    org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*|org.apache.aries.spifly.*|slf4j-simple-*) echo "$n@2:start";;
    org.eclipse.core.runtime-*) echo "$n@start";;
    *) if [ -e "$root/build/dist/target/plugins/$n" ] || unzip -p "$j" META-INF/MANIFEST.MF | grep -q '^Fragment-Host'
       then echo "$n"; else echo "$n@start"; fi;;                                         # added from an update site: started again
  esac
done | paste -sd, -)
cat > configuration/config.ini <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$PWD/$(ls plugins/org.eclipse.osgi-*.jar)
INI
# -clearPersistedState: the monitor and profile job views open for an entry of the tree (InfoView);
# restored alone at the next start they would have none
exec java -Dlog4j.configuration=file:log4j.properties -jar plugins/org.eclipse.equinox.launcher-*.jar \
  -configuration "$PWD/configuration" -data "$PWD/workspace" -consoleLog -clearPersistedState \
  -product com.telvirel.areka.container.product "$@"
