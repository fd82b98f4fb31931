#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of every AAR on the class path and
# compiles the app's resources (with the AARs' own) through Debian's aapt into the R classes and
# the resource package that Robolectric loads.
# Usage: android-resources.sh <project root> <framework-res.apk>
set -euo pipefail
root=$1
framework=$2
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

# Each copied .aar is unpacked into a folder of its own name.
for f in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
    [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"
done

res=()
pkgs=()
for d in "$t"/aar/main/*/; do
    name=$(basename "$d")
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$t/classes"
    # constraintlayout's resources need a newer aapt; only its classes are used.
    case "$name" in constraintlayout*) continue ;; esac
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
# AARs that only the tests bring (androidx.test and friends) go onto the test class path.
for d in "$t"/aar/test/*/; do
    name=$(basename "$d")
    if [ ! -d "$t/aar/main/$name" ] && [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$t/test-classes"
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
    "${res[@]}" --extra-packages "$extra" -I "$framework" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=ai.chat.sky
EOF
