#!/bin/bash
# Fetches the modules listed in androidx.txt, links the app's and the libraries' resources with
# aapt into target/app.apk, and merges the libraries' classes and all R classes into target/deps.jar.
set -e
cd "$(dirname "$0")"
B=$PWD T=$PWD/target/deps
[ -f target/deps.jar ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer target/deps.jar)" ] && exit 0
rm -rf $T && mkdir -p $T/libs $T/gen $T/classes/com/android/tools
{ echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
  while read -r ga v t; do echo "<dependency><groupId>${ga%%:*}</groupId><artifactId>${ga#*:}</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; done < androidx.txt
  echo '</dependencies></project>'; } > $T/pom.xml
mvn -q -f $T/pom.xml dependency:copy-dependencies -DoutputDirectory=$T/libs
S="" P=""
for f in $T/libs/*; do
  d=$T/x/$(basename $f); mkdir -p $d
  if [[ $f == *.aar ]]; then
    unzip -qo $f -d $d; f=$d/classes.jar
    P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
    # API 29's framework-res lacks android:lStar (API 31); Debian's aapt wants ids as items
    [ -d $d/res ] && find $d/res -path '*values*' -name '*.xml' | xargs -r sed -i -e '/lStar/d' \
      -e 's|<id name=|<item type="id" name=|' && S="$S -S $d/res"
  fi
  [ -f $f ] && unzip -qo $f -d $T/classes
done
rm -f $T/classes/module-info.class
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F target/app.apk
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  $B/target/app.apk $B/src/main/AndroidManifest.xml $B/src/main/assets > $T/classes/com/android/tools/test_config.properties
jar cf target/deps.jar -C $T/classes .
