#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that the pom copied to target/aar, puts their
# classes on the class path (target/classes), links all resources with Debian's aapt against the API 29
# framework-res.apk, writes R.java for the app and each library, and tells Robolectric where the manifest and
# the compiled resources are.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r
libs=$target/aar-unpacked
rm -rf "$gen" "$libs" "$target/aar-test/classes"
mkdir -p "$gen" "$libs" "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-test/classes"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*.aar; do
  dir=$libs/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$dir/res" ]; then
    # Debian's aapt (API 29) does not accept three forms of newer library XML; rewrite them.
    find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
      -e 's#"@id/#"@+id/#g'
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$target"/aar-test/*.aar; do
  [ -f "$aar" ] || continue
  unzip -qo -p "$aar" classes.jar > "$target/aar-test/classes.jar"
  unzip -qo "$target/aar-test/classes.jar" -d "$target/aar-test/classes" -x 'META-INF/*'
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$extra" -F "$target/resources.ap_"

# AIDL interfaces (Debian's aidl); parcelable declarations produce no code.
aidl_out=$target/generated-sources/aidl
rm -rf "$aidl_out"; mkdir -p "$aidl_out"
if [ -d "$base/src/main/aidl" ]; then
  grep -rl --include='*.aidl' '^interface' "$base/src/main/aidl" | while read -r file; do
    aidl -I"$base/src/main/aidl" -o"$aidl_out" "$file"
  done
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.telvelia.agent
PROPS
