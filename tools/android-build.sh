#!/usr/bin/env bash
# Run by Maven in generate-sources: android-build.sh BASEDIR TARGET LOCAL_REPO
# Fetches tools/androidx.txt (listed flat: Google's POMs don't resolve under Maven), unzips their
# classes into TARGET/classes (test scope: TARGET/test-classes), links the app's and the AARs'
# resources with aapt into TARGET/resources.ap_, writes R.java for the library packages (the app's
# R.java is checked in) and the test_config.properties that points Robolectric at the apk.
set -euo pipefail
base=$1 target=$2 repo=$3
deps=$target/androidx aars=$target/aar gen=$target/generated-sources/aapt
cfg=$target/generated-test-resources/com/android/tools
rm -rf "$deps" "$aars" "$gen" "$cfg"
mkdir -p "$aars" "$gen" "$cfg" "$target/classes" "$target/test-classes"

{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>androidx</artifactId><version>1</version><dependencies>'
  while IFS=: read -r g a v t s; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type><scope>${s:-compile}</scope><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done < "$base/tools/androidx.txt"
  echo '</dependencies></project>'; } > "$target/androidx-pom.xml"
mvn -B -q -f "$target/androidx-pom.xml" -Dmaven.repo.local="$repo" -Dmdep.useSubDirectoryPerScope=true \
  -Dmdep.prependGroupId=true -DoutputDirectory="$deps" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies

res=() pkgs=()
for f in "$deps"/*/*; do
  classes=$target/classes
  if [[ $f == "$deps"/test/* ]]; then classes=$target/test-classes; fi
  jars=("$f")
  if [[ $f == *.aar ]]; then
    d=$aars/$(basename "$f" .aar)
    unzip -qqo "$f" -d "$d"
    jars=("$d"/classes.jar "$d"/libs/*.jar)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    if [ -d "$d/res" ]; then
      # aapt v1 knows no <id name="x"/>, and Debian's framework (API 29) no android:lStar
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
      res+=(-S "$d/res")
    fi
  fi
  for jar in "${jars[@]}"; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$classes" -x META-INF/MANIFEST.MF module-info.class; fi
  done
done

pkgs=($(printf '%s\n' "${pkgs[@]}" | sort -u))
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" -J "$gen" \
  --custom-package "${pkgs[0]}" --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")"

cat > "$cfg/test_config.properties" <<END
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.galveren.app
END
