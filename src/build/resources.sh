#!/bin/sh
# Run by pom.xml (generate-sources). An AAR is not a classpath entry: its classes are unpacked into target/classes,
# and its res goes through Debian's aapt together with the app's and the stand-ins', which makes every R class.
# The app's assets go into the same resource apk.
# aapt is older than some libraries' res: the two forms it can't read are rewritten in the build's copy.
# Usage: resources.sh <aar dir> <classes dir> <generated sources dir> <resource apk> <framework-res.apk>
set -e
aars=$1 out=$2 gen=$3 apk=$4 framework=$5
res='' pkgs='com.ldf.clubandroid:com.ldf.clubandroid.view:com.ldf.forummodule:com.ldf.lamosel:uk.co.senab.actionbarpulltorefresh.library'
for f in "$aars"/*.aar; do
  d=${f%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; (cd "$d" && jar xf "$f")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then (cd "$out" && jar xf "$j"); fi
    done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar" */>#<attr format="float" name="android_lStar"/>#g'
    fi
  fi
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then res="$res -S $d/res"; fi
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
done
rm -rf "$out/META-INF"
mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S stubs/res $res -A src/main/assets \
  -I "$framework" -J "$gen" --extra-packages "$pkgs" -F "$apk"
