#!/bin/sh
# Builds the native stand-in libraries (sensor SDK, Active Directory, Windows logon, NTLM) with gcc
# into target/native of the project, or into the directory given as first argument.
# jni.h is taken from JAVA_HOME, else from the JDK that javac belongs to.
set -e

here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
cc=${CC:-gcc}

jdk=${JAVA_HOME:-}
if [ -z "$jdk" ] || [ ! -f "$jdk/include/jni.h" ]; then
    javac=$(command -v javac) || { echo "build.sh: javac not found, cannot find jni.h" >&2; exit 1; }
    jdk=$(dirname "$(dirname "$(readlink -f "$javac")")")
fi
if [ ! -f "$jdk/include/jni.h" ]; then
    echo "build.sh: no jni.h under $jdk/include" >&2
    exit 1
fi

mkdir -p "$out"
flags="-shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"

$cc $flags -o "$out/libissdkinterface.so" "$here/issdkinterface.c" "$here/issdkcomponent.c" -lpthread
$cc $flags -o "$out/libADInterface.so" "$here/ADInterface.c"
$cc $flags -o "$out/libSPLogin.so" "$here/SPLogin.c" -lcrypt -lpthread
$cc $flags -o "$out/libntlmauth.so" "$here/ntlmauth.c"
