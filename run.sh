#!/usr/bin/env bash
# Starts one of the programs: ./run.sh <piece> [args]  (after `mvn -B package`)
# The pieces are those of net.talvomex.rssp.loader.SiteProtectorLoader: console, appserver, ccengine,
# installencryption, idskeyfinder, databaseseed, repositoryupgrade, currenttimezone, testdbconnection,
# PolicyVersionTransformer.
# The install folder (config.properties, add.properties, keystore) is $RSSP_HOME, by default ./sp (see README);
# conf/java.security registers the stand-ins of the vendor security providers, target/native the native stand-ins.
here="$(cd "$(dirname "$0")" && pwd)"
home="${RSSP_HOME:-$here/sp}"
cp="$home/config:$here/target/security-1.0-SNAPSHOT.jar:$(cat "$here/target/classpath.txt")"
if [ "${1:-}" = console ]; then
  # The console's folder $home/console: first on the class path with its console.xml (the saved sites and
  # settings, kept between starts), log4j.xml (the logging options, saved there) and init.xml, with the pages of
  # conf/console, the working folder (console.xml's install folder ".") and the profile folder under which the
  # console keeps its per-site data.
  mkdir -p "$home/console/SiteProtector/SiteData"
  [ -f "$home/console/console.xml" ] || cp "$here/src/main/resources/console.xml" "$home/console/"
  [ -f "$home/console/log4j.xml" ] || cp "$here/src/main/resources/log4j.xml" "$home/console/"
  cp -p "$here/src/main/resources/init.xml" "$home/console/"
  cp -rp "$here/conf/console/." "$home/console/"
  export AllUsersProfile="${AllUsersProfile:-$home/console}"
  cp="$home/console:$cp"
  cd "$home/console"
  # Its web views ask for pages as the Windows browser control that they stand in for does.
  agent="Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 6.1)"
fi
[ "${1:-}" = ccengine ] || [ "${1:-}" = console ] && trust="-Djavax.net.ssl.trustStore=$home/config/spsslkeys.ks"
exec java ${trust:-} ${agent:+"-Dhttp.agent=$agent"} -Djava.security.properties="$here/conf/java.security" -Djava.library.path="$here/target/native" \
  --add-opens java.desktop/java.awt=ALL-UNNAMED --add-exports java.base/sun.security.action=ALL-UNNAMED \
  --add-exports java.desktop/sun.awt=ALL-UNNAMED --add-exports java.desktop/sun.swing=ALL-UNNAMED \
  -Dorg.apache.activemq.SERIALIZABLE_PACKAGES=net.talvomex,java.lang,java.util,java.sql,java.math,org.jdom,org.apache.openjpa \
  -cp "$cp" net.talvomex.rssp.loader.SiteProtectorLoader "$@"
