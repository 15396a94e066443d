#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpacks each AAR given in $1 ("key=path, key=path"), copies its
# classes into target/classes and links its resources with the app's through Debian's aapt into
# target/app.ap_ and the R classes of the app, of usage.ui and of each AAR package.
set -euo pipefail
rm -rf target/aar target/r && mkdir -p target/aar target/r target/classes
res=() pkgs=usage.ui
for aar in $(echo "$1" | tr ',' '\n' | sed 's/^[^=]*=//'); do
  d=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ ! -f "$d/R.txt" ] || pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
  if [ -d "$d/res" ]; then
    # aapt v1 reads no <id name=…/>
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" -m -J target/r -F target/app.ap_
javac -nowarn -d target/classes $(find target/r -name '*.java')
