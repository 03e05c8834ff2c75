#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes (Robolectric's own
# androidx AARs to target/test-libs), their res and packages to Debian's aapt, which makes R for the app and
# each library package, and the resource apk (with src/main/assets) that Robolectric loads.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-libs" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=(); packages=()
while IFS= read -r aar; do
  rel=${aar#"$t/aars/"}
  dir=$t/aar/${rel//\//_}
  unzip -qo "$aar" -d "$dir"
  classes=$t/classes
  case "$rel" in androidx/*) classes=$t/test-libs ;; esac
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  if [ "$classes" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done < <(find "$t/aars" -name '*.aar' | sort)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I "$framework_res" -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
PROPS
