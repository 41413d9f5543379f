#!/bin/bash
# Puts the AARs that Maven copied to target/aar-files onto the class path (their classes.jar and
# libs/*.jar unzipped into target/classes or target/test-classes), then makes R and the compiled
# resources (target/resources.ap_; the build folder may be given as $1) with aapt from the app's res/ and the libraries' res/.
set -e
cd "$(dirname "$0")"
T=${1:-target}
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/aar-files/$scope/*.aar; do
    [ -e "$aar" ] || continue
    [ $scope = test ] && [ -e "$T/aar-files/main/$(basename "$aar")" ] && continue
    d=$T/aar/$scope/$(basename "$aar" .aar)
    [ -e "$d/.unpacked" ] || { rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"; touch "$d/.unpacked"; }
    [ -e "$out/.aar-$(basename "$d")" ] && continue
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d $out
    done
    touch "$out/.aar-$(basename "$d")"
  done
done
res=(); pkgs=()
for d in $T/aar/main/*; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # AndroidX comes in only under Play services: its classes are kept, its resources (which clash
  # with the support library's) are not merged.
  case "$p" in androidx.*|"") continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$p")
done
mkdir -p $T/generated-sources/r $T/merged-assets
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
