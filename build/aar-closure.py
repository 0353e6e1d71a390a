#!/usr/bin/env python3
"""Compute the dependency closure of Android libraries (AARs) the way Gradle would
(highest version wins, every dependency of an AAR followed whatever <type> its POM
gives), and write it into pom.xml between the markers
    <!-- BEGIN aar-closure -->   and   <!-- END aar-closure -->
as explicit <dependency> entries: AARs with <type>aar</type>, jars without, each
AAR with an exclusion of everything (so Maven never follows the AAR POMs, many of
which name other AARs without <type>aar</type> and so fail to resolve as jars).

Input: build/aar-deps.txt, one "group:artifact:version" a line
(# comments allowed). A line "=group:artifact:version" forces that version
wherever the artifact appears (like Gradle's strict / Maven's dependencyManagement).
A line "-group:artifact" drops that artifact from the closure.

Known simplification: when a higher version of an artifact replaces a lower one, what only the
lower one needed stays in the closure (harmless extra classes).

POMs are fetched with Maven itself (dependency:resolve on a throw-away POM of
<type>pom</type> dependencies), so only Maven Central is asked.

Usage: python3 build/aar-closure.py [project-dir]    (default: current directory)
"""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET

proj = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else '.')
repo = os.environ.get('M2_REPO') or os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'


def vkey(v):
    parts = re.split(r'[.\-]', v)
    out = []
    for p in parts:
        out.append((0, int(p), '') if p.isdigit() else (1, 0, p))
    # a release sorts above its own pre-releases (1.0.0 > 1.0.0-rc01)
    return (out, 1 if re.fullmatch(r'[\d.]+', v) else 0)


def pom_path(g, a, v):
    return os.path.join(repo, g.replace('.', '/'), a, v, f'{a}-{v}.pom')


def fetch(coords):
    missing = [c for c in coords if not os.path.exists(pom_path(*c))]
    if not missing:
        return
    d = tempfile.mkdtemp(prefix='aarpom')
    deps = ''.join(
        f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
        f'<type>pom</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
        f'</exclusion></exclusions></dependency>' for g, a, v in missing)
    with open(os.path.join(d, 'pom.xml'), 'w') as f:
        f.write('<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId>'
                f'<version>1</version><packaging>pom</packaging><dependencies>{deps}</dependencies></project>')
    cmd = ['mvn', '-B', '-q', '-f', os.path.join(d, 'pom.xml'), 'dependency:resolve']
    if os.environ.get('M2_REPO'):
        cmd.append('-Dmaven.repo.local=' + repo)
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        # resolve one by one to name the culprits
        for c in missing:
            if not os.path.exists(pom_path(*c)):
                print('WARNING: no POM for', ':'.join(c), file=sys.stderr)


def text(el, tag):
    x = el.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None


def read_pom(g, a, v):
    p = pom_path(g, a, v)
    if not os.path.exists(p):
        return None, []
    root = ET.parse(p).getroot()
    props = {'project.version': v, 'version': v, 'project.groupId': g}
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe:
            props[c.tag.replace(NS, '')] = (c.text or '').strip()
    packaging = text(root, 'packaging') or 'jar'
    deps = []
    de = root.find(NS + 'dependencies')
    if de is not None:
        for d in de.findall(NS + 'dependency'):
            scope = text(d, 'scope') or 'compile'
            if scope in ('test', 'provided', 'system') or (text(d, 'optional') == 'true'):
                continue
            dg, da, dv = text(d, 'groupId'), text(d, 'artifactId'), text(d, 'version')
            if dv is None:
                continue
            dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), dv)
            m = re.fullmatch(r'\[([^,\]]+)\]', dv)          # [1.2.3] exact
            if m:
                dv = m.group(1)
            elif dv.startswith('[') or dv.startswith('('):  # a range: take its lower bound
                dv = re.split(r'[,\]\)]', dv[1:])[0] or dv
            deps.append((dg, da, dv, text(d, 'classifier')))
    return packaging, deps


def main():
    direct, forced, dropped = [], {}, set()
    with open(os.path.join(proj, 'build', 'aar-deps.txt')) as f:
        for line in f:
            line = line.split('#')[0].strip()
            if not line:
                continue
            if line.startswith('-'):
                dropped.add(line[1:])
                continue
            force = line.startswith('=')
            g, a, v = line.lstrip('=').split(':')
            if force:
                forced[f'{g}:{a}'] = v
            else:
                direct.append((g, a, v))
    chosen = {}      # g:a -> version
    packaging = {}   # g:a -> aar/jar
    frontier = []
    for g, a, v in direct:
        frontier.append((g, a, forced.get(f'{g}:{a}', v)))
    seen = set()
    while frontier:
        level = [c for c in frontier if c not in seen and f'{c[0]}:{c[1]}' not in dropped]
        frontier = []
        fetch(level)
        for g, a, v in level:
            seen.add((g, a, v))
            ga = f'{g}:{a}'
            v = forced.get(ga, v)
            if ga in chosen and vkey(chosen[ga]) >= vkey(v):
                continue
            chosen[ga] = v
            pk, deps = read_pom(g, a, v)
            packaging[ga] = pk or 'jar'
            if pk == 'aar':   # follow only AAR POMs; Maven follows the jars' own POMs itself
                for dg, da, dv, _ in deps:
                    frontier.append((dg, da, forced.get(f'{dg}:{da}', dv)))
    # artifacts the pom declares itself (outside the generated block) keep the pom's own entry
    pom = os.path.join(proj, 'pom.xml')
    outside = re.sub(r'<!-- BEGIN aar-closure -->.*?<!-- END aar-closure -->', '', open(pom).read(), flags=re.S)
    outside = re.sub(r'<dependencyManagement>.*?</dependencyManagement>', '', outside, flags=re.S)
    outside = re.sub(r'<exclusions>.*?</exclusions>', '', outside, flags=re.S)
    declared = set(re.findall(r'<groupId>([^<]+)</groupId>\s*<artifactId>([^<]+)</artifactId>', outside))
    lines = []
    for ga in sorted(chosen):
        g, a = ga.split(':')
        if (g, a) in declared:      # the pom names it itself, with its own version
            lines.append(f'    <!-- {g}:{a}:{chosen[ga]} wanted here; pom.xml names it itself -->')
            continue
        v = chosen[ga]
        pk = packaging.get(ga, 'jar')
        if pk == 'aar':
            lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
                         f'<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>'
                         f'</exclusion></exclusions></dependency>')
        elif pk in ('jar', 'bundle'):
            lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version></dependency>')
        else:
            lines.append(f'    <!-- {g}:{a}:{v} has packaging {pk}: left out -->')
    block = '\n'.join(lines)
    s = open(pom).read()
    new = re.sub(r'(<!-- BEGIN aar-closure -->).*?(\s*<!-- END aar-closure -->)',
                 lambda m: m.group(1) + '\n' + block + m.group(2), s, flags=re.S)
    open(pom, 'w').write(new)
    n_aar = sum(1 for ga in chosen if packaging.get(ga) == 'aar')
    print(f'{len(chosen)} artifacts in the closure, {n_aar} of them AARs; pom.xml updated')


main()
