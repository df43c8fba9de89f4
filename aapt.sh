#!/bin/sh
# Run by exec-maven-plugin (generate-sources) right after maven-dependency-plugin has written the paths of
# all AAR dependencies to target/aars.txt. Unpacks each AAR once into target/aar/, copies its classes into
# target/classes every build (so they are on the compile and test class path), links app + library resources with
# Debian's aapt (R.java for the app and for every library package, same ids), and writes Robolectric's
# test_config.properties.
set -e
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=""; pkgs=""
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename $a .aar)
  if [ ! -d $d ]; then
    unzip -qo $a -d $d
    # aapt v1 does not know AAPT2's <id name="x"/> shorthand (lifecycle, savedstate)
    if [ -d $d/res ]; then find $d/res -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +; fi
  fi
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $T/classes; fi; done
  if [ -d $d/res ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${pkgs#:}" -J $T/generated-sources/r -F $T/resources.ap_

P=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$P/src/main/AndroidManifest.xml
android_merged_assets=$P/src/main/assets
android_resource_apk=$P/$T/resources.ap_
android_custom_package=com.rennevio.launch.consumer
EOP
