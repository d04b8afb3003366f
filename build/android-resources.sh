#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project dir, after
# dependency:copy-dependencies has put every AAR in target/aars/.
#  - unpacks each AAR to target/aar/<name>/
#  - merges their classes.jar (and libs/*.jar) into target/classes, so javac and surefire see them
#  - aapt: R.java for the app and every library that has an R.txt, plus target/android/resources.ap_
#  - writes com/android/tools/test_config.properties for Robolectric onto the test class path
set -euo pipefail
T=target
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r $T/android
mkdir -p $T/aar $T/generated-sources/r $T/android $T/classes $T/test-classes/com/android/tools

res_args=(-S src/main/res) pkgs=() assets=()
[ -d src/main/assets ] && assets+=(-A src/main/assets)
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qqo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]   # 11: jar had no META-INF
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # AARs built with aapt2 use forms aapt 1 rejects: <id name=".."/> and a format= on android: attrs
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
    # ...and forward references to ids declared later: @id/x -> @+id/x
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  [ -d "$d/assets" ] && assets+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" \
  -F $T/android/resources.ap_
# the app's own top-level class R$styleable would clash with R.styleable, which the app never reads
sed -i '/^    public static final class styleable {/,/^    };$/d' $T/generated-sources/r/${APP_PKG//.//}/R.java

# Robolectric 4.18.1 (DefaultManifestFactory) reads only these three keys
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=$APP_PKG
PROPS
