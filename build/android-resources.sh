#!/usr/bin/env bash
# Builds the Android side of the app for Maven: unpacks every AAR dependency (classes onto the class path,
# res/ as overlay), runs Debian's aapt over src/main/res + the AARs' res, and writes R.java, resources.ap_
# and Robolectric's test_config.properties.
# Usage: android-resources.sh <project dir> <build dir> <file holding the AAR paths, ':'-separated>
set -euo pipefail
base=$1; mkdir -p "$2"; out=$(cd "$2" && pwd); list=$3
framework=/usr/share/android-framework-res/framework-res.apk
rm -f "$out/resources.ap_"; rm -rf "$out/aars" "$out/libres" "$out/generated-sources/r"
mkdir -p "$out/aars" "$out/libres" "$out/generated-sources/r" "$out/classes/com/android/tools"
overlays=(); packages=()
for aar in $(tr ':' '\n' < "$list" | grep '\.aar$' | sort); do
  name=$(basename "$aar" .aar)
  dir="$out/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qq -o "$dir/classes.jar" -d "$out/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out/classes"; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$out/libres/$name"
    # aapt 1 rejects two aapt2-only constructs; both rewrites keep the meaning
    find "$out/libres/$name" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    overlays+=(-S "$out/libres/$name")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${overlays[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" --extra-packages "$extra" \
  -F "$out/resources.ap_" --non-constant-id 2>&1 | grep -v "nothing matches overlay file" || true
[ -f "$out/resources.ap_" ] && [ -f "$out/generated-sources/r/com/ixmezo/photoblender/R.java" ] || { echo "aapt failed" >&2; exit 1; }
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ixmezo.photoblender
PROPS
