#!/bin/bash
# Unpacks the AAR dependencies into the class path and runs aapt once over the app's resources
# and theirs, making R and target/resources.ap_ (called by Maven in generate-sources).
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
packages=""
res=""
unpack() { # $1 = aar file, $2 = classes folder
    local d=$T/aar/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d"
    (cd "$d" && jar xf "$OLDPWD/$1")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && (cd "$2" && jar xf "$OLDPWD/$j")
    done
    rm -rf "$2/META-INF"
    if [ -d "$d/res" ]; then
        res="$res -S $d/res"
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
}
for a in $T/aar-files/*.aar; do unpack "$a" $T/classes; done
for a in $T/test-aar-files/*.aar; do [ -f "$a" ] && unpack "$a" $T/test-classes; done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -S src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r --extra-packages "${packages#:}" -F $T/resources.ap_
