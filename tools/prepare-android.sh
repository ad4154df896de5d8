#!/usr/bin/env bash
# Android build steps Maven has no plug-in for here: unpack the AARs that dependency:copy-dependencies
# put under target/, put their classes on the class path (target/classes), make R with Debian's aapt
# from the manifest, src/main/res and every library's res, and write Robolectric's test_config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/unpacked

unpack() { # $1 = aar, $2 = folder
  [ -f "$2/.done" ] && return 0
  rm -rf "$2"; mkdir -p "$2"; unzip -qo "$1" -d "$2"
  for j in "$2/classes.jar" "$2"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  touch "$2/.done"
}

res_args=(); pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/unpacked/$(basename "$aar" .aar); unpack "$aar" "$d"
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $T/aar-classes/*.aar; do unpack "$aar" "$T/unpacked/classes-$(basename "$aar" .aar)"; done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FW --extra-packages "$extra" -J $T/generated-sources/r "${assets[@]}" -F $T/resources.ap_ >$T/aapt.log 2>&1 \
  || { grep -v 'nothing matches overlay file' $T/aapt.log >&2; echo "aapt failed" >&2; exit 1; }

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.TalviMex.android.TCY_K12
PROPS

[ -f $T/stubs/stub.p12 ] || bash stubs/make-keystore.sh
