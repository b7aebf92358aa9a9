#!/bin/bash
# Runs in generate-sources: gathers the sources that build (src/main/java and stubs/, less the files
# listed in build-tools/excluded.txt), unpacks the AARs' classes, compiles the resources with aapt
# into R classes and resources.ap_, writes Robolectric's test config and remaps arouter's
# support-library names (Jetify.java).
set -e
cd "$(dirname "$0")/.."
T=target; S=$T/src-included
rm -rf $S $T/generated-sources/r; mkdir -p $S $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
cp -r src/main/java/. $S/
cp -r stubs/. $S/
grep -vE '^\s*(#|$)' build-tools/excluded.txt | sed 's#^src/main/java/##; s#^stubs/##' | while read -r f; do rm -f "$S/$f"; done
RES=""; PKGS=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); d=$T/aar-x/$n
  if [ ! -f $d/.done ]; then
    rm -rf $d; mkdir -p $d; (cd $d && unzip -qo ../../../$a)
    [ -f $d/classes.jar ] && (cd $T/classes && unzip -qo ../aar-x/$n/classes.jar -x 'META-INF/MANIFEST.MF')
    [ -d $d/res ] && find $d/res -name "*.xml" -path "*values*" -exec sed -i -E "s#<id name=\"([^\"]*)\" */>#<item type=\"id\" name=\"\1\"/>#g" {} +
    touch $d/.done
  fi
  [ -d $d/res ] && [ -n "$(ls $d/res)" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); [ -n "$p" ] && PKGS="$PKGS:$p"
done
PKGS="$PKGS:com.mimerex.base:com.mimerex.common:com.mimerex.index:com.mimerex.user:com.mimerex.lightingdiagram:com.mimerex.ota"
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $RES $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${PKGS#:}" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.mimerex.pad
P
if [ ! -f $T/build-tools/.jetified ]; then
  CP=$(ls ~/.m2/repository/org/ow2/asm/asm/9.7/asm-9.7.jar):$(ls ~/.m2/repository/org/ow2/asm/asm-commons/9.7/asm-commons-9.7.jar)
  mkdir -p $T/build-tools && javac -d $T/build-tools -cp $CP build-tools/Jetify.java && java -cp $T/build-tools:$CP Jetify $T/classes/com/alibaba/android/arouter
  touch $T/build-tools/.jetified
fi
