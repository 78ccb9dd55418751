#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build>/aars, puts their classes on the class path and makes
# R and the resource apk with Debian's aapt, then points Robolectric at them.
#   android-res.sh <project dir> <build dir> <classes dir>
set -euo pipefail
base=$1 build=$2 classes=$3
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$build/aar-unpacked
mkdir -p "$unpacked" "$classes" "$build/tmp" "$build/generated-sources/r"

res_args=(-S "$base/src/main/res")
asset_args=(-A "$base/src/main/assets")
packages=()
while IFS= read -r aar; do
  dir=$unpacked/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-8)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done < <(find "$build/aars" -name '*.aar' | sort)

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" "${asset_args[@]}" --extra-packages "$extra" \
  -J "$build/generated-sources/r" -F "$build/resources.ap_"

config=$build/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$build/resources.ap_
android_custom_package=gov.weltevel.fs.nf.library
PROPS
