#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) in the project folder, after the
# dependency plugin has listed the AARs in target/android/aars-{runtime,test}.txt.
# Unpacks each AAR's classes into target/classes (test-only AARs into target/test-classes),
# runs aapt once (R.java for the app and every AAR package, and the resource apk), and writes
# Robolectric's test_config.properties.
set -euo pipefail
T=$PWD/target
A=$T/android
PKG=tepteev.ihar.matthew_henry.AOUSZCZGSNUACBSGR
rm -rf "$A/aar" "$T/generated-sources/aapt"
mkdir -p "$A/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/aapt"

res=(-S src/main/res)
pkgs=
runtime=$(tr ':' '\n' < "$A/aars-runtime.txt")
for aar in $(tr ':' '\n' < "$A/aars-test.txt"); do
  d=$A/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  out=$T/test-classes
  grep -qxF "$aar" <<<"$runtime" && out=$T/classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  if [ "$out" = "$T/classes" ]; then
    if [ -d "$d/res" ]; then
      # aapt 10 rejects <id name="x"/> in values: write <item type="id" name="x"/> instead.
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' {} +
      res+=(-S "$d/res")
    fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  fi
done

assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
  -F "$A/resources.ap_" --custom-package "$PKG" --extra-packages "${pkgs#:}"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$A/resources.ap_
android_custom_package=$PKG
android_merged_assets=$PWD/src/main/assets
PROPS
