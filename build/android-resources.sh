#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the class path (target/classes), makes them
# readable to Debian's aapt 1 and runs aapt once over the app's res and theirs: R in target/generated-sources/r,
# resources in target/resources.ap_, and the file by which Robolectric finds them.
# $1: the AAR paths, joined with ':' (maven-dependency-plugin build-classpath, includeTypes=aar)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; rm -rf $T/aars; mkdir -p $T/aars $T/classes $T/generated-sources/r
res=(-S src/main/res); pkgs=()
IFS=':' read -ra aars <<< "${1:-}"
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  d=$T/aars/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' >/dev/null 2>&1; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g; s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1); pkgs+=("$p")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]:-}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  ${extra:+--extra-packages "$extra"}
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.dalvera.voj\n' \
  "$PWD/$T/resources.ap_" "$PWD/src/main/AndroidManifest.xml" > $T/test-classes/com/android/tools/test_config.properties
