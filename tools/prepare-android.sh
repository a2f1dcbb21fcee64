#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks each AAR dependency, puts its classes on the
# class path (target/classes), makes R for the app and the libraries with Debian's aapt, and writes
# the file through which Robolectric finds the app's manifest and resources.
set -euo pipefail
base="$1"
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$t"/aar-files/*.aar; do
    d="$t/aar/$(basename "$aar" .aar)"
    rm -rf "$d"
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        # exit code 11: the jar has no META-INF entry to leave out
        unzip -qq -o "$d/classes.jar" -x 'META-INF/*' -d "$t/classes" 2>/dev/null || [ $? -eq 11 ]
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res_args+=(-S "$d/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -n "$package" ]; then
        packages+=("$package")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=cn.galtadex.cupid.android
CONFIG
