#!/usr/bin/env bash
# Build step that Maven runs at generate-sources: puts the AARs' classes on the class paths,
# packages the app's and the libraries' resources with Debian's aapt (R classes and the resources
# apk), writes the configuration that Robolectric loads, and makes the stand-in back-end's
# self-signed certificate for the host names in stubs/hosts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets" "$t/tls"

unjar() { # jar, folder: a jar that holds only META-INF makes unzip exit 11
  unzip -qo "$1" -d "$2" -x 'META-INF/*' > /dev/null 2>&1 || [ $? = 11 ]
}

res=() pkgs=()
for a in "$t"/aars/main/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$t/classes"; done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
for a in "$t"/aars/test/*.aar; do # the test-only AARs that Robolectric brings
  [ -f "$t/aars/main/$(basename "$a")" ] && continue
  d=$t/aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unjar "$d/classes.jar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
rm "$t/generated-sources/r/com/welleno/Manifest.java" # the app keeps its own copy

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.welleno
PROPS

if [ ! -f "$t/tls/trust.p12" ]; then
  san=$(awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/hosts)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub \
    -ext "san=$san" -keystore "$t/tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias stub -keystore "$t/tls/server.p12" -storepass changeit -file "$t/tls/stub.cer"
  keytool -importcert -noprompt -alias stub -file "$t/tls/stub.cer" \
    -keystore "$t/tls/trust.p12" -storetype PKCS12 -storepass changeit
fi
