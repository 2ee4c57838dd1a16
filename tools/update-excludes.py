#!/usr/bin/env python3
"""Keeps pom.xml's list of source files that do not compile yet.

Compiles src/main/java (with stubs/ and the generated R classes) with javac, drops each file that
has errors, and compiles again until the rest compiles; then writes the dropped files into the
<excludes> of maven-compiler-plugin. The errors of each dropped file, from the round that dropped
it, go to target/compile-errors.txt.

    python3 tools/update-excludes.py          # after mvn generate-sources (R classes, AAR classes)
    python3 tools/update-excludes.py --check   # only report, in a folder of its own; pom.xml stays
"""
import os
import re
import subprocess
import sys
import tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SRC = os.path.join(ROOT, "src", "main", "java")
TARGET = os.path.join(ROOT, "target")


def java_files(d):
    out = []
    for dp, _, fn in os.walk(d):
        out += [os.path.join(dp, f) for f in fn if f.endswith(".java")]
    return sorted(out)


def classpath():
    cpfile = os.path.join(TARGET, "classpath.txt")
    if not os.path.exists(cpfile) or os.path.getmtime(cpfile) < os.path.getmtime(os.path.join(ROOT, "pom.xml")):
        subprocess.run(["mvn", "-q", "-B", "dependency:build-classpath", "-Dmdep.includeScope=compile",
                        "-Dmdep.outputFile=" + cpfile], cwd=ROOT, check=True)
    cp = [x for x in open(cpfile).read().strip().split(":") if x and not x.endswith(".aar")]
    return [os.path.join(TARGET, "aar-classes")] + cp


def main():
    check = "--check" in sys.argv
    cp = classpath()
    main_files = java_files(SRC)
    fixed = java_files(os.path.join(ROOT, "stubs")) + java_files(os.path.join(TARGET, "generated-sources", "r"))
    keep = set(main_files)
    work = tempfile.mkdtemp(prefix="excludes-") if check else os.path.join(TARGET, "excludes-check")
    out = os.path.join(work, "classes")
    os.makedirs(out, exist_ok=True)
    dropped_errors = {}
    rnd = 0
    while True:
        rnd += 1
        args = os.path.join(work, "files.txt")
        with open(args, "w") as f:
            f.write("\n".join(sorted(keep) + fixed))
        r = subprocess.run(["javac", "-proc:none", "-nowarn", "-Xmaxerrs", "1000000", "-encoding", "UTF-8",
                            "-d", out, "-cp", ":".join(cp), "@" + args], capture_output=True, text=True)
        blocks = re.split(r"(?m)^(?=/\S+\.java:\d+: error)", r.stderr)
        errs = {}
        for b in blocks:
            m = re.match(r"(/\S+\.java):\d+: error", b)
            if m:
                errs.setdefault(m.group(1), []).append(b)
        outside = set(errs) - keep
        print(f"round {rnd}: {len(keep)} files, {len(errs)} with errors", file=sys.stderr)
        if outside:
            sys.stderr.write("".join(sum((errs[f] for f in sorted(outside)), [])[:50]))
            sys.exit("errors outside src/main/java (stubs/ or generated R): fix them first")
        if not errs:
            break
        for f in errs:
            dropped_errors[f] = errs[f]
        keep -= set(errs)
    excluded = [os.path.relpath(f, SRC) for f in main_files if f not in keep]
    report = os.path.join(work if check else TARGET, "compile-errors.txt")
    with open(report, "w") as f:
        for p in sorted(dropped_errors):
            f.write("".join(dropped_errors[p][:20]))
    print(f"{len(keep)} files compile, {len(excluded)} excluded (errors in {report})")
    if check:
        return
    pom = open(os.path.join(ROOT, "pom.xml")).read()
    body = "".join(f"            <exclude>{e}</exclude>\n" for e in excluded)
    pom = re.sub(r"(<excludes>\n)(.*?)(\s*</excludes>)", lambda m: m.group(1) + body.rstrip("\n") + m.group(3),
                 pom, flags=re.S)
    open(os.path.join(ROOT, "pom.xml"), "w").write(pom)


if __name__ == "__main__":
    main()
