#!/bin/sh
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied all AARs to target/aar.
# Puts the classes of every AAR into target/classes (so they are on every class path), writes R.java for the
# app package, com.lorvetro.module and each library whose code uses its R (same ids), and target/app.ap_.
set -e
T=$PWD/target; mkdir -p $T/classes $T/generated-sources/r
S=""; P=com.lorvetro.module; J=""
for f in $T/aar/*.aar; do
  d=${f%.aar}; rm -rf $d; unzip -qo $f -d $d
  case ${d##*/} in androidx.*|com.google.android.material.*) ;; *) J="$J $d/classes.jar" ;; esac
  if [ -d $d/res ]; then S="$S -S $d/res"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  if unzip -p $d/classes.jar | grep -aq "$(echo $p | tr . /)/R\\$"; then P="$P:$p"; fi
done
java Jetify.java $T/jetifier-core.jar $J     # = android.enableJetifier (SmartRefreshLayout 2.x needs it)
for j in $T/aar/*/classes.jar; do unzip -qo $j -d $T/classes; done
aapt package -f -m --auto-add-overlay --min-sdk-version 21 -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r --extra-packages $P -F $T/app.ap_
