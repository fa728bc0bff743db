#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, their
# resources beside them), then makes R for the app and every library package and the resource
# APK that Robolectric reads (target/d9000.ap_); the build folder is the first argument, with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/aar-test"
res=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  unzip -q -o "$aar" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qq -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [[ -f $jar ]] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'; done
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # The first commit keeps its own R for these two lifecycle packages.
  case $pkg in androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) continue;; esac
  [[ -n $pkg ]] && pkgs+=("$pkg")
  [[ -d $dir/res && -n $(ls -A "$dir/res") ]] && res+=(-S "$dir/res")
done
# androidx.test:monitor is an AAR that Robolectric brings; its classes go on the test class path.
for aar in "$T"/aar-test-src/*.aar; do
  [[ -f $aar ]] || continue
  name=$(basename "$aar" .aar)
  mkdir -p "$T/aar-test/$name" && unzip -q -o "$aar" classes.jar -d "$T/aar-test/$name"
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/d9000.ap_"
# Robolectric reads the resources through this file (absolute paths, so any build folder works).
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$T/d9000.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_custom_package=com.evvadex.d9000
PROPS
