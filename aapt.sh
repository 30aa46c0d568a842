# Unpacks the AARs copied to target/aars: their classes into target/classes (Robolectric's own
# androidx.test ones into target/test-classes), then runs Debian's aapt once over the app's and
# every AAR's resources to make R and target/resources.ap_, and tells Robolectric where they are.
set -e
T=target; rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=""; P=""
for a in $T/aars/*.aar; do
  n=$(basename $a .aar); mkdir -p $T/aar/$n; unzip -q -o $a -d $T/aar/$n
  D=$T/classes; case $n in androidx.test.*) D=$T/test-classes;; esac
  # unzip exits 11 when a jar holds only META-INF
  [ -f $T/aar/$n/classes.jar ] && unzip -q -o $T/aar/$n/classes.jar -d $D -x 'META-INF/*' || [ $? = 11 ]
  case $n in androidx.test.*) continue;; esac
  if [ -d $T/aar/$n/res ]; then
    S="$S -S $T/aar/$n/res"
    P="$P:$(grep -o 'package="[^"]*"' $T/aar/$n/AndroidManifest.xml | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -A src/main/assets -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.fenritia.mobikimtv
P
