#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): Maven puts no AAR on a class path, so this
# unpacks each AAR copied by maven-dependency-plugin, puts its classes on the class path, and
# makes R (for the app and every library package) and the resource apk that Robolectric reads.
#   $1: Debian's framework-res.apk for aapt's -I
set -eu
T=target
rm -rf $T/aars $T/generated-sources/r
mkdir -p $T/aars $T/generated-sources/r $T/classes $T/test-classes

unpack() {   # $1: folder of AARs, $2: class folder to unpack their jars into
  for a in "$1"/*.aar; do
    d=$T/aars/$(basename "$a" .aar)
    mkdir -p "$d" && unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
  done
}

unpack $T/aar-main $T/classes
res=(); packages=()
for d in $T/aars/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" \
  -S src/main/res "${res[@]}" -A src/main/assets \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
unpack $T/aar-test $T/test-classes
