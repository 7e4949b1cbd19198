#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (their classes.jar into target/classes) and
# compiles the app's resources with aapt into R.java and target/resources.ap_.
# Usage: build-res.sh FRAMEWORK_RES_APK   (run from the project folder)
set -euo pipefail
framework=$1
mkdir -p target/aar target/classes target/generated-sources/r
res_args=(); packages=()
for aar in target/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=target/aar/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d target/classes -x 'META-INF/*'; done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$framework" ${extra:+--extra-packages "$extra"} \
    -J target/generated-sources/r -F target/resources.ap_
# The app keeps its own com.zalnobex.blindchathelper.Manifest; drop aapt's copy.
rm -f target/generated-sources/r/com/zalnobex/blindchathelper/Manifest.java
