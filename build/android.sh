#!/usr/bin/env bash
# Unpacks the support library's AARs onto the class paths and has aapt make R and the resource
# package from src/main/res and each library's res/.  Usage: android.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aars/unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

res_args=()
packages=()
for scope in main test; do
    classes=$target/classes
    [ "$scope" = test ] && classes=$target/test-classes
    for aar in "$target/aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$work/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
        done
        if [ "$scope" = main ]; then
            if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    done
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"
