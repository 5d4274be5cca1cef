#!/bin/bash
# Run by the Maven build (generate-sources). Unpacks each AAR in target/aar: its classes into
# target/classes (for javac and the tests), its resources for aapt. Then one run of Debian's aapt
# (v1) over the app's resources and the libraries' writes R and Manifest (target/generated-sources/r)
# and the resource package that Robolectric reads through test_config.properties.
set -e
cd "$(dirname "$0")"
T=target
mkdir -p $T/generated-sources/r $T/res-out $T/classes $T/test-classes/com/android/tools
unzip -o -q $T/test-aar/monitor-1.8.0.aar classes.jar -d $T/test-aar/monitor
RES=(-S src/main/res)
PKGS=()
for aar in $T/aar/*.aar; do
	d=${aar%.aar}
	rm -rf "$d"
	mkdir -p "$d"
	unzip -q -o "$aar" 'res/*' classes.jar AndroidManifest.xml -d "$d" 2>/dev/null || true
	[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes
	[ -d "$d/res" ] && RES+=(-S "$d/res")
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
	[ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${RES[@]}" \
	-A src/main/assets --extra-packages "$EXTRA" -I /usr/share/android-framework-res/framework-res.apk \
	-F $T/res-out/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_merged_assets=%s\nandroid_custom_package=com.obtetec.GetTaxi\n' \
	"$PWD/src/main/AndroidManifest.xml" "$PWD/$T/res-out/resources.ap_" "$PWD/src/main/assets" \
	> $T/test-classes/com/android/tools/test_config.properties
