#!/usr/bin/env bash
# Puts the served AARs on the class paths and makes R and the resource package with Debian's aapt
# (see BUILD-NOTES): run by Maven in generate-sources, after the AAR lists are written.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res=(); pkgs=(); n=0
unpack() { # $1 aar, $2 class folder, $3 "res" when its resources are linked
  n=$((n + 1))
  local d="$T/aars/$n-$(basename "$1" .aar)"
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$1" -d "$d"; }
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$2" 2>/dev/null || [ $? = 11 ]; }
  done
  if [ "$3" = res ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
}
main=$(tr ':' '\n' < "$T/aar-main.txt")
for aar in $main; do unpack "$aar" "$T/classes" res; done
for aar in $(tr ':' '\n' < "$T/aar-test.txt"); do
  grep -qxF "$aar" <<< "$main" || unpack "$aar" "$T/test-classes" none
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/busmadrid.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/busmadrid.ap_
android_custom_package=com.alnoria.android.busmadrid
PROPS
