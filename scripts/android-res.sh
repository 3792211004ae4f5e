#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources:
#  0. copies src/main/java less the files build-excludes.txt names to target/main-src (the compiled sources);
#  1. unpacks the AARs that maven-dependency-plugin listed (Maven's order) in target/aars.txt
#     into target/aar/, and their classes.jar and libs/*.jar into target/classes, which is on
#     every class path (kotlinc, javac, surefire);
#  2. compiles the resources with aapt v1: src/main/res first, then every AAR's res/ as an
#     overlay, against the framework-res.apk of Debian's android-framework-res (API 29);
#     writes R.java for the app package, the other app packages and every AAR package that
#     has resources (target/generated-sources/r), and the resources apk target/resources.ap_;
#  3. writes com/android/tools/test_config.properties for Robolectric (binary resources);
#  4. makes the certificate of the WeChat sign-in server stand-in (stubs/standin/wechat), target/wechat-standin.p12.
# Usage: android-res.sh <build dir> <app package> <other app packages, ':'-separated>
set -euo pipefail

target=$(realpath "$1"); app_package=$2; extra_packages=$3
base=$(pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "android-res.sh: needs aapt and $framework: apt-get install aapt android-framework-res" >&2
  exit 1
fi

extract() { # <zip> <into dir>: unzip is much faster than one JVM per archive
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}
JAR=${JAR:-jar}

rm -rf "$target/aar" "$target/generated-sources/r" "$target/main-src"
# the sources that are compiled: src/main/java less the files that build-excludes.txt names
cp -r "$base/src/main/java" "$target/main-src"
{ grep -v '^#' "$base/build-excludes.txt" || true; } | while read -r f; do [ -z "$f" ] || rm -f "$target/main-src/$f"; done
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" \
  "$target/test-classes/com/android/tools"

res_dirs=(-S "$base/src/main/res")
packages=()
[ -n "$extra_packages" ] && packages+=("$extra_packages")
IFS=: read -r -a aars <<< "$(cat "$target/aars.txt")"
for aar in "${aars[@]}"; do
  dir=$target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir" && extract "$aar" "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then extract "$jar" "$target/classes"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"

assets=()
if [ -d "$base/src/main/assets" ]; then assets=(-A "$base/src/main/assets"); fi
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res_dirs[@]}" "${assets[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --custom-package "$app_package" --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_package
EOF

[ -f "$target/wechat-standin.p12" ] || "${KEYTOOL:-keytool}" -genkeypair -alias wechat-standin -keyalg RSA -keysize 2048 \
  -validity 3650 -dname CN=api.weixin.qq.com -ext SAN=dns:api.weixin.qq.com -storetype PKCS12 \
  -keystore "$target/wechat-standin.p12" -storepass standin -keypass standin
