#!/bin/bash
# Unpacks each AAR (Maven puts none on a class path) and its classes into the class folder; has
# aapt make R for the app (sh.game.R) and for each AAR with resources, and the resource apk; writes
# the test_config.properties through which Robolectric finds manifest, resources and assets.
set -e
aars=$1; target=$2; classes=$3; framework=$4
res=(-S src/main/res); pkgs=()
mkdir -p "$classes"
for f in "$aars"/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || { unzip -q -o "$f" -d "$d"; [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d "$classes"; }
  [ -d "$d/res" ] || continue
  # Debian's aapt (v1) rejects <id name="x"/>: it takes <item type="id" name="x"/>.
  find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p "$target/generated-sources/r" "$target/robolectric/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I "$framework" -J "$target/generated-sources/r" --custom-package sh.game \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$target/resources.ap_"
cat > "$target/robolectric/com/android/tools/test_config.properties" <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$PWD/src/main/assets
END
