#!/usr/bin/env bash
# Unpacks every AAR that Maven copied to target/aars: its classes go to target/classes (seen by
# kotlinc, javac and Surefire), its res joins src/main/res in one aapt run that writes R for the
# app, for each library package and for base.common.res, and the resource package that Robolectric
# loads through com/android/tools/test_config.properties.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t="$top/target"
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/assets"
res=(-S "$top/src/main/res")
pkgs=base.common.res
for a in "$t"/aars/*.aar; do
  d="$t/aar/$(basename "$a" .aar)"
  unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$t/classes" 2>/dev/null || true; done
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  if [ -d "$d/res" ]; then
    # Debian's aapt (API 29) rejects some newer library syntax: rewrite the unpacked copies.
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.privetia.app
android_merged_assets=$t/assets
PROPS
