#!/bin/bash
# Unpacks the AARs that the pom copies to target/aar, puts their classes beside the project's,
# and builds the resources with Debian's aapt: the R classes of the app and of every library,
# the binary resources, and the test_config.properties through which Robolectric finds them.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r
res=(-S src/main/res -S stubs/res)
pkgs=()
for aar in $T/aar/*.aar; do
  d=${aar%.aar}
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    find "$d/res" -name "*.xml" -path "*values*" -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the app's own R packages beside com.syvanex.Nixplay
pkgs+=(com.example.ffimagepicker com.elsadex.libs.spa com.elsadex.spa ly.img.react_native.pesdk)
# the photo-editor engine stand-in's R packages (stubs/res)
pkgs+=(ly.img.android.pesdk.ui ly.img.android.pesdk.ui.text_design)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  "${res[@]}" $([ -d src/main/assets ] && echo -A src/main/assets) -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$extra"
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.syvanex.Nixplay
PROPS
