#!/usr/bin/env python3
"""Compute the flat (transitive) closure of AndroidX/Google AAR dependencies from their POMs,
Gradle-style (highest version wins), and print a Maven <dependencies> block in which every
artifact is listed explicitly with its real type (aar/jar) and <exclusions>*</exclusions>.
POMs are fetched with `mvn dependency:resolve` on a throwaway pom (one mvn run per BFS level).
Usage: aar_lock.py roots.txt [pom.xml]   (roots.txt lines: group:artifact:version[:scope] or group:*:version)
With pom.xml, the block between <!-- BEGIN generated ... --> and <!-- END generated --> is replaced in place;
without it the block is printed."""
import os, re, subprocess, sys, tempfile
from xml.etree import ElementTree as ET
M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
# groups whose POMs we walk; everything else is left to Maven's normal transitive resolution
WALK = re.compile(r'^(androidx\.|com\.google\.android\.|com\.google\.firebase|io\.coil-kt|com\.google\.accompanist)')
FORCE = {}  # g:a -> version overrides, from roots
FORCE_GROUP = {}  # g -> version for every artifact of that group (roots line  group:*:version)
# AndroidX publishes Gradle constraints (not in the POMs) that keep these groups in lockstep: emulate them
ALIGNED = re.compile(r'^androidx\.(lifecycle|compose\.\w+|activity|savedstate|room|sqlite|work|datastore|media3|navigation)$')
SKIP_EXT = re.compile(r'^org\.jetbrains\.kotlin:kotlin-stdlib')  # the pom manages the Kotlin stdlib itself
DROP = set()  # roots lines '-group:artifact': external jars the pom lists by hand or must not have
def pom_path(g, a, v): return f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
def fetch(gavs):
    gavs = [x for x in gavs if not os.path.exists(pom_path(*x))]
    if not gavs: return
    d = tempfile.mkdtemp()
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version><type>pom</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>" for g, a, v in gavs)
    open(f'{d}/pom.xml', 'w').write(f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    r = subprocess.run(['mvn', '-B', '-q', '-U', '-f', f'{d}/pom.xml', 'dependency:resolve'], capture_output=True, text=True)
    if r.returncode: sys.stderr.write(r.stdout[-3000:])
def served(pairs):
    """served release versions per g:a, from maven-metadata fetched by a version-range request"""
    d = tempfile.mkdtemp()
    deps = ''.join(f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>[0.0.1,)</version><type>pom</type>"
                   f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>" for g, a in pairs)
    open(f'{d}/pom.xml', 'w').write(f'<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>{deps}</dependencies></project>')
    subprocess.run(['mvn', '-B', '-q', '-f', f'{d}/pom.xml', 'dependency:resolve'], capture_output=True, text=True)
    out = {}
    for g, a in pairs:
        vs = []
        base = f"{M2}/{g.replace('.', '/')}/{a}"
        for f in (os.listdir(base) if os.path.isdir(base) else []):
            if f.startswith('maven-metadata') and f.endswith('.xml'):
                vs += re.findall(r'<version>([^<]+)</version>', open(f'{base}/{f}').read())
        out[(g, a)] = sorted({v for v in vs if not re.search(r'alpha|beta|rc|dev', v)}, key=vkey)
    return out
def vkey(v):
    return [int(p) if p.isdigit() else -1 for p in re.split(r'[.\-]', v)] + [0 if re.search(r'alpha|beta|rc', v) else 1]
def parse(g, a, v):
    t = ET.parse(pom_path(g, a, v)).getroot()
    pk = t.find(NS + 'packaging'); pk = pk.text if pk is not None else 'jar'
    out = []
    deps = t.find(NS + 'dependencies')
    for d in (deps if deps is not None else []):
        f = lambda n: (d.find(NS + n).text if d.find(NS + n) is not None else None)
        sc = f('scope') or 'compile'
        if sc in ('test', 'provided', 'system') or f('optional') == 'true': continue
        ver = (f('version') or '').strip('[]')
        if ',' in ver: ver = ver.split(',')[0].strip('(')
        out.append((f('groupId'), f('artifactId'), ver, f('type') or 'jar'))
    return pk, out
def closure(roots):
    best = {}  # g:a -> version
    for g, a, v in roots:
        if a == '*': FORCE_GROUP[g] = v
        else: best[(g, a)] = v; FORCE[(g, a)] = v
    return closure_continue(best, {})
def closure_continue(best, info):
    while True:
        todo = [(g, a, v) for (g, a), v in best.items() if (g, a, v) not in info and WALK.match(g)]
        if not todo: break
        fetch(todo)
        missing = [(g, a, v) for g, a, v in todo if not os.path.exists(pom_path(g, a, v))]
        if missing:
            sv = served([(g, a) for g, a, v in missing])
            for g, a, v in missing:
                up = [x for x in sv[(g, a)] if vkey(x) >= vkey(v)] or sv[(g, a)][-1:]
                if not up: sys.exit(f'not served at all: {g}:{a}')
                warn(f'not served: {g}:{a}:{v} -> using {up[0]}\n')
                best[(g, a)] = up[0]
                if (g, a) in FORCE: FORCE[(g, a)] = up[0]
            continue
        for g, a, v in todo:
            pk, deps = parse(g, a, v)
            info[(g, a, v)] = (pk, deps)
            for dg, da, dv, dt in deps:
                if not dv or dv == 'unspecified' or not WALK.match(dg): continue
                k = (dg, da)
                if dg in FORCE_GROUP and k not in FORCE:
                    FORCE[k] = best[k] = FORCE_GROUP[dg]
                if k in FORCE:
                    if vkey(dv) > vkey(FORCE[k]): warn(f'pin {dg}:{da}:{FORCE[k]} kept though {g}:{a}:{v} asks for {dv}\n')
                    continue
                if k not in best or vkey(dv) > vkey(best[k]): best[k] = dv
    # group alignment
    changed = False
    for (g, a), v in list(best.items()):
        if not ALIGNED.match(g) or (g, a) in FORCE: continue
        top = max((vv for (gg, aa), vv in best.items() if gg == g), key=vkey)
        if vkey(top) > vkey(v): best[(g, a)] = top; changed = True
    if changed: return closure_continue(best, info)
    # external (non-walked) jar deps referenced by the walked artifacts: highest version
    ext = {}
    for (g, a), v in best.items():
        if (g, a, v) not in info: continue
        for dg, da, dv, dt in info[(g, a, v)][1]:
            if WALK.match(dg) or not dv or dv == 'unspecified' or SKIP_EXT.match(f'{dg}:{da}') or f'{dg}:{da}' in DROP: continue
            if (dg, da) not in ext or vkey(dv) > vkey(ext[(dg, da)]): ext[(dg, da)] = dv
    return best, info, ext
_warned = set()
def warn(msg):
    if msg not in _warned: _warned.add(msg); sys.stderr.write(msg)
def main():
    roots = {'compile': [], 'test': []}
    for line in open(sys.argv[1]):
        line = line.split('#')[0].strip()
        if not line: continue
        if line.startswith('-'): DROP.add(line[1:]); continue
        p = line.split(':'); roots[p[3] if len(p) > 3 else 'compile'].append(tuple(p[:3]))
    lines = []
    print = lambda x: lines.append(x)
    main_best, main_info, main_ext = closure(roots['compile'])
    FORCE.clear(); FORCE_GROUP.clear()
    all_best, all_info, all_ext = closure(roots['compile'] + roots['test'])
    print('<!-- BEGIN generated by tools/aar_lock.py: do not edit by hand -->')
    for scope, best, info, ext, skip, skipx in (('compile', main_best, main_info, main_ext, {}, {}),
                                             ('test', all_best, all_info, all_ext, main_best, main_ext)):
        for (g, a), v in sorted(best.items()):
            if (g, a) in skip: continue
            pk, deps = info[(g, a, v)]
            if any(dg == g and da in (a + '-android', a + '-jvm') for dg, da, _, _ in deps): continue  # KMP root: metadata only
            typ = '<type>aar</type>' if pk == 'aar' else ''
            sc = '<scope>test</scope>' if scope == 'test' else ''
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}{sc}'
                  f'<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
        for (g, a), v in sorted(ext.items()):
            if (g, a) in skipx: continue
            sc = '<scope>test</scope>' if scope == 'test' else ''
            print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{sc}</dependency><!-- external jar -->')
    print('<!-- END generated -->')
    block = '\n'.join(lines)
    if len(sys.argv) > 2:
        pom = open(sys.argv[2]).read()
        a = pom.index('<!-- BEGIN generated'); b = pom.index('<!-- END generated -->') + len('<!-- END generated -->')
        block = '\n'.join(('' if i == 0 else '    ') + l.strip() for i, l in enumerate(lines))
        open(sys.argv[2], 'w').write(pom[:a] + block + pom[b:])
    else:
        sys.stdout.write(block + '\n')
main()
