#!/usr/bin/env bash
# Build step run by Maven (generate-sources): does what the Android Gradle plugin would.
#  1. unpacks each AAR in target/aar: its classes (classes.jar, libs/*.jar) into target/aar-classes
#     and target/classes,
#     its resources into target/aars/<name>/res (id tags rewritten in the form aapt1 reads);
#  2. runs Debian's aapt over src/main/res and the AARs' res, linked against Debian's
#     framework-res.apk: R.java for the app, for za.co.melsania.genesissystems and for every library
#     package with resources, and the resource package target/resources.ap_;
#  3. writes com/android/tools/test_config.properties, which tells Robolectric where the
#     resource package, the manifest and the assets are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar-classes" "$T/aars" "$T/generated-sources/r" "$T/test-classes/com/android/tools"

res_args=()
packages=(za.co.melsania.genesissystems)
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$T/aar-classes" 2>/dev/null
    done
    # aapt1 knows ids declared as <item type="id">, not the newer <id> tag
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} + 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

cp -r "$T/aar-classes/." "$T/classes/"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=za.co.melsania.standalonetill
PROPS
