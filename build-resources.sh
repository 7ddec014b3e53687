#!/usr/bin/env bash
# Unpacks the AAR dependencies into target/classes and makes the R classes and the resource
# package with Debian's aapt; Robolectric finds both through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
t=${1:-target}
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=()
pkgs=torrovia.ru.russiatvdemand
for a in $t/aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $t/classes -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
for a in $t/test-aars/*.aar; do
    d=$t/aar/$(basename "$a" .aar)
    unzip -qo "$a" classes.jar -d "$d"
    mkdir -p $t/test-lib && cp "$d/classes.jar" $t/test-lib/$(basename "$a" .aar).jar
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --extra-packages "$pkgs" -F $t/app.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $t/app.ap_)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.torrovia.russiatv1
PROPS
