#!/usr/bin/env python3
"""Writes the data of the stand-in store server (stubs/test/stubserver/StoreServer.java).

Everything here is made for this project: the titles, texts, pictures (solid-colour PNGs) and
content files are placeholders. Run from this folder: python3 make-data.py
"""
import io
import json
import os
import struct
import zipfile
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
FIXED_TIME = (2026, 12, 1, 0, 0, 0)  # zip entry times, so the files come out the same each run


def write(path, data):
    full = os.path.join(HERE, path)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, 'wb') as f:
        f.write(data if isinstance(data, bytes) else data.encode('utf-8'))


def png(w, h, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack('>I', len(body)) + kind + body + struct.pack('>I', zlib.crc32(kind + body) & 0xffffffff)
    row = b'\x00' + bytes(rgb) * w
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(row * h, 9)) + chunk(b'IEND', b''))


def zip_bytes(entries, first_stored=None):
    """entries: [(name, bytes)], stored uncompressed when name == first_stored (EPUB mimetype)."""
    bio = io.BytesIO()
    with zipfile.ZipFile(bio, 'w') as z:
        for name, data in entries:
            info = zipfile.ZipInfo(name, FIXED_TIME)
            info.compress_type = zipfile.ZIP_STORED if name == first_stored else zipfile.ZIP_DEFLATED
            z.writestr(info, data)
    return bio.getvalue()


def tiny_pdf(title, pages):
    """A PDF of a few pages, each with a few lines of text (Helvetica, ASCII); the title heads the first."""
    kids = ' '.join('%d 0 R' % (4 + 2 * i) for i in range(len(pages)))
    objs = [
        b'<< /Type /Catalog /Pages 2 0 R >>',
        b'<< /Type /Pages /Kids [%s] /Count %d >>' % (kids.encode('ascii'), len(pages)),
        b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>',
    ]
    for n, lines in enumerate(pages):
        text = 'BT /F1 18 Tf 40 760 Td (%s) Tj ET' % (title if n == 0 else 'Page %d' % (n + 1))
        y = 720
        for line in lines:
            text += ' BT /F1 12 Tf 40 %d Td (%s) Tj ET' % (y, line)
            y -= 20
        objs.append(b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents %d 0 R '
                    b'/Resources << /Font << /F1 3 0 R >> >> >>' % (5 + 2 * n))
        objs.append(b'<< /Length %d >>\nstream\n%s\nendstream' % (len(text), text.encode('ascii')))
    out = b'%PDF-1.4\n'
    offsets = []
    for i, o in enumerate(objs, 1):
        offsets.append(len(out))
        out += b'%d 0 obj\n%s\nendobj\n' % (i, o)
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1)
    for off in offsets:
        out += b'%010d 00000 n \n' % off
    out += b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)
    return out


CONTAINER = ('<?xml version="1.0" encoding="UTF-8"?>\n'
             '<container version="1.0" xmlns="urn:oasis:names:tc:opendocument:xmlns:container">\n'
             '  <rootfiles><rootfile full-path="OEBPS/content.opf" media-type="application/oebps-package+xml"/></rootfiles>\n'
             '</container>\n')


def epub_files(cid, title, author, chapters, fixed=False, spread='none'):
    """The files of an EPUB 3 book: reflowable chapters of text, or fixed-layout pages of one picture each."""
    manifest, spine, navs, files = [], [], [], []
    for i, body in enumerate(chapters, 1):
        name = 'p%03d.xhtml' % i
        if fixed:
            img = 'img%03d.png' % i
            files.append(('OEBPS/' + img, png(60, 80, body)))
            manifest.append('<item id="img%d" href="%s" media-type="image/png"/>' % (i, img))
            html = ('<?xml version="1.0" encoding="UTF-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml"><head>'
                    '<title>%s</title><meta name="viewport" content="width=600, height=800"/></head>'
                    '<body style="margin:0"><img src="%s" alt="page %d" style="width:600px;height:800px"/></body></html>\n'
                    % (title, img, i))
        else:
            html = ('<?xml version="1.0" encoding="UTF-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml" xml:lang="ja">'
                    '<head><title>%s</title></head><body><h1>第%d章</h1><p>%s</p></body></html>\n' % (title, i, body))
        files.append(('OEBPS/' + name, html.encode('utf-8')))
        manifest.append('<item id="p%d" href="%s" media-type="application/xhtml+xml"/>' % (i, name))
        spine.append('<itemref idref="p%d"/>' % i)
        navs.append('<li><a href="%s">%s</a></li>' % (name, ('ページ %d' if fixed else '第%d章') % i))
    meta = ('<meta property="rendition:layout">pre-paginated</meta><meta property="rendition:spread">%s</meta>' % spread
            if fixed else '')
    opf = ('<?xml version="1.0" encoding="UTF-8"?>\n'
           '<package xmlns="http://www.idpf.org/2007/opf" version="3.0" unique-identifier="bookid" xml:lang="ja"%s>\n'
           '<metadata xmlns:dc="http://purl.org/dc/elements/1.1/"><dc:identifier id="bookid">urn:stub:%s</dc:identifier>'
           '<dc:title>%s</dc:title><dc:creator>%s</dc:creator><dc:language>ja</dc:language>'
           '<meta property="dcterms:modified">2026-12-01T00:00:00Z</meta>%s</metadata>\n'
           '<manifest><item id="nav" href="nav.xhtml" media-type="application/xhtml+xml" properties="nav"/>%s</manifest>\n'
           '<spine page-progression-direction="rtl">%s</spine>\n</package>\n'
           % (' prefix="rendition: http://www.idpf.org/vocab/rendition/#"' if fixed else '',
              cid, title, author, meta, ''.join(manifest), ''.join(spine)))
    nav = ('<?xml version="1.0" encoding="UTF-8"?>\n<html xmlns="http://www.w3.org/1999/xhtml" '
           'xmlns:epub="http://www.idpf.org/2007/ops"><head><title>目次</title></head><body>'
           '<nav epub:type="toc"><ol>%s</ol></nav></body></html>\n' % ''.join(navs))
    return ([('mimetype', b'application/epub+zip'), ('META-INF/container.xml', CONTAINER.encode('utf-8')),
             ('OEBPS/content.opf', opf.encode('utf-8')), ('OEBPS/nav.xhtml', nav.encode('utf-8'))] + files)


def info_json(cid, title, fmt, pages, extra=None):
    issue = {'content_id': cid, 'content_version': '1.0.0', 'content_name': title,
             'content_description': title + 'の見本データです。', 'content_format': fmt,
             'number_of_pages': pages, 'binding_type': 'BoundOnTheRightHandSide',
             'copyright': '(c) stand-in data of this project'}
    issue.update(extra or {})
    return json.dumps([{'version': '1.0.0', 'last_update': '2026-12-01 00:00:00', 'issues': [issue]}],
                      ensure_ascii=False, indent=1).encode('utf-8')


def end_layer(cid, next_cid=None):
    """The end-of-book layer "<cid>_end_layer.enc": the next work (contentto), the survey and mail pages (webto) and
    the share message (tweet), as delegate items."""
    items = [('contentto', {'content_id': next_cid or 'null'}),
             ('webto', {'url': 'https://store.example/enquete/%s' % cid, 'type': 'internal'}),
             ('webto', {'url': 'https://store.example/inquiry?content_id=%s' % cid, 'type': 'internal'}),
             ('tweet', {'message': '%sを読みました' % cid})]
    return (cid + '_end_layer.enc', json.dumps([{'event_type': 'delegate', 'action': a, 'action_params': p}
                                                for a, p in items], ensure_ascii=False).encode('utf-8'))


def magazine_layers(cid):
    """A magazine's layer files "page_<nnn>_layer.enc" (a JSON array of items; areas in the page picture's pixels):
    the first page read (file page 3: bound on the right, the files run from the back) has links down its left edge
    (map, video, inline video, web page, mini browser), the last page read (file page 1) the end-function items;
    "map<cid>" holds the map's places."""
    def area(y, action, params):
        return {'event_type': 'click', 'area_x': 0, 'area_y': y, 'area_w': 20, 'area_h': 11,
                'action': action, 'action_params': params}
    page1 = [area(0, 'mapto', {'id': 1}),
             area(13, 'video', {'file': 'movie-01.mp4'}),
             area(26, 'inline_video', {'file': 'movie-01.mp4', 'x_pos': 0, 'y_pos': 26, 'width': 20, 'height': 11}),
             area(52, 'webto', {'url': 'https://store.example/%s/article' % cid, 'type': 'internal'}),
             area(66, 'webto', {'url': 'https://store.example/%s/mini' % cid, 'type': 'inline'})]
    places = [{'no': 1, 'lat': 35.6812, 'lon': 139.7671, 'title': '見本編集部', 'snippet': '東京都千代田区', 'zoom': 16}]
    return [('page_003_layer.enc', json.dumps(page1, ensure_ascii=False).encode('utf-8')),
            ('page_001_layer.enc', end_layer(cid)[1]),
            ('map' + cid, json.dumps(places, ensure_ascii=False).encode('utf-8')),
            ('movie-01.mp4', bytes(32))]


def jar(cid, files):
    write('files/%s/%s.jar' % (cid, cid), zip_bytes(files))


# ---------------------------------------------------------------- the contents list

def entry(cid, name, name2, author, author2, price, fmt, ctype, sort50, colour, volume=None, serial=None,
          genre=None, front=None, look_inside=0, product=None, currency='JPY', extra_tags=None, **more):
    tags = {'content_type': {ctype: 1}, 'sort50on': {sort50: 1}}
    if front:
        tags['store_front'] = front
    if serial:
        tags['serial'] = {serial: int(volume or 1)}
    if genre:
        tags['genre'] = {genre: 1}
    tags.update(extra_tags or {})
    e = {'content_id': cid, 'name': name, 'name2': name2, 'author': author, 'author2': author2,
         'description': name + 'の説明文です。このストアの見本データです。',
         'description2': name + 'のあらすじです。',
         'cover_url': '{base}covers/%s.png' % cid, 'price': price, 'currency': currency,
         'publisher': '見本出版', 'content_rating': '0', 'sort_code': more.pop('sort_code', 1),
         'available': True, 'look_inside': look_inside,
         'deliver_start_date': more.pop('deliver', '2026-11-01 00:00:00'), 'tags': tags}
    if fmt:
        e['latest_versions'] = fmt
    if product:
        e['android_product_id'] = product
    if volume:
        e['volume'] = volume
    if serial:
        e['serial'] = serial
    if genre:
        e['content_genre'] = genre
    e.update(more)
    write('covers/%s.png' % cid, png(60, 80, colour))
    return e


contents = [
    entry('series-a-01', '見本コミック 第1巻', 'みほんこみっく 1', '見本 太郎', 'みほん たろう', 0, {'jpg': 100},
          'comic', 'み', (200, 60, 60), volume='1', serial='series-a', genre='少年', front={'New': 1, 'Free': 1, 'XMMixed': 1},
          next_contents=['series-a-02'], sort_code=1, deliver='2026-10-01 00:00:00'),
    entry('series-a-02', '見本コミック 第2巻', 'みほんこみっく 2', '見本 太郎', 'みほん たろう', 300, {'jpg': 100},
          'comic', 'み', (200, 120, 60), volume='2', serial='series-a', genre='少年', front={'Popular': 1},
          look_inside=1, product='jp.example.series_a_02', previous_contents=['series-a-01'],
          next_contents=['series-a-03'],
          preview_url='{base}previews/series-a-02/series-a-02_preview.json', sort_code=2,
          deliver='2026-11-01 00:00:00', parent_id='series-a-set'),
    entry('series-a-03', '見本コミック 第3巻', 'みほんこみっく 3', '見本 太郎', 'みほん たろう', 300, {'jpg': 101},
          'comic', 'み', (200, 180, 60), volume='3', serial='series-a', genre='少年', front={'New': 2, 'XMMixed': 2},
          product='jp.example.series_a_03', previous_contents=['series-a-02'], sort_code=3,
          deliver='2026-12-01 00:00:00', parent_id='series-a-set'),
    # a bonus that needs another work (the 特典 list; locked until series-a-02 is bought)
    entry('series-a-bonus', '見本コミック 特典', 'みほんこみっく とくてん', '見本 太郎', 'みほん たろう', 0, {'jpg': 100},
          'comic', 'み', (200, 200, 60), front={'Popular': 3}, extra_tags={'required_contents': {'series-a-02': 1}}, sort_code=5),
    entry('series-a-set', '見本コミック 第2・3巻セット', 'みほんこみっく せっと', '見本 太郎', 'みほん たろう', 500, None,
          'bulk_buying', 'み', (120, 60, 200), serial='series-a', front={'Featured': 3},
          product='jp.example.series_a_set', sub_contents=['series-a-02', 'series-a-03'], sort_code=4),
    entry('novel-01', '見本小説 星の町', 'みほんしょうせつ ほしのまち', '試験 花子', 'しけん はなこ', 500, {'epub': 100},
          'novel', 'み', (60, 120, 200), genre='ファンタジー', front={'Featured': 1}, look_inside=1,
          product='jp.example.novel_01', preview_url='{base}previews/novel-01/novel-01_preview.json'),
    entry('fixed-01', '見本画集 色の本', 'みほんがしゅう いろのほん', '見本 太郎', 'みほん たろう', 400,
          {'epub_omf': 100}, 'comic', 'み', (60, 200, 120), genre='画集', front={'Featured': 2, 'XMMixed': 3}, look_inside=1,
          product='jp.example.fixed_01'),
    entry('pdf-01', 'Sample Guide (PDF)', 'さんぷるがいど', 'Stub Writer', 'すたぶ らいたー', 199,
          {'pdf': 100, 'epub': 100}, 'comic', 'さ', (160, 160, 160), genre='資料', front={'Popular': 2, 'XMMixed': 4},
          product='jp.example.pdf_01', currency='USD'),
    entry('aozora-01', '見本文庫 雨の日', 'みほんぶんこ あめのひ', '試験 次郎', 'しけん じろう', 0,
          {'aozora': 100, 'epub': 100}, 'bunko', 'み', (90, 90, 140), genre='aozora', front={'Free': 2}),
    entry('magazine-01', '見本マガジン 12月号', 'みほんまがじん 12がつごう', '見本編集部', 'みほんへんしゅうぶ', 200,
          {'jpg': 100}, 'magazine', 'み', (220, 100, 160), genre='情報誌', front={'New': 3}, look_inside=1,
          product='jp.example.magazine_01', extra_tags={'auto_renewable': {'month': 1}},
          content_free_period='20261201-20261207'),
    entry('wallpaper-01', '見本壁紙 夕焼け', 'みほんかべがみ ゆうやけ', '見本 太郎', 'みほん たろう', 0,
          {'wallpaper': 100}, 'wallpaper', 'み', (240, 140, 40), genre='壁紙', front={'Free': 3}),
    entry('series-b-01', 'べつの物語 第1巻', 'べつのものがたり 1', '試験 花子', 'しけん はなこ', 100, {'epub': 100},
          'novel', 'べ', (40, 160, 160), volume='1', serial='series-b', genre='ファンタジー', front={'New': 4},
          product='jp.example.series_b_01', next_contents=['series-b-02']),
    entry('series-b-02', 'べつの物語 第2巻', 'べつのものがたり 2', '試験 花子', 'しけん はなこ', 100, {'epub': 100},
          'novel', 'べ', (40, 180, 140), volume='2', serial='series-b', genre='ファンタジー',
          product='jp.example.series_b_02', previous_contents=['series-b-01']),
    entry('fixed-02', '見本画集 見開き', 'みほんがしゅう みひらき', '見本 太郎', 'みほん たろう', 0, {'epub': 100},
          'comic', 'み', (200, 200, 80), genre='画集', front={'Featured': 4}),
    entry('hidden-01', '非表示の見本', 'ひひょうじのみほん', '見本 太郎', 'みほん たろう', 0, {'epub': 100},
          'novel', 'ひ', (100, 100, 100), extra_tags={'hidden_content': {'SHXM03A': 1}}),
]
write('contents.json', json.dumps({'json_version': 1, 'languages': ['ja'], 'contents': contents},
                                  ensure_ascii=False, indent=1) + '\n')

# ---------------------------------------------------------------- content files (each a jar)

# Magazine format (jpg): info + page pictures, "<prefix>_<nnn><suffix>.enc".
for cid, title, colours in [('series-a-01', '見本コミック 第1巻', [(250, 250, 250), (230, 200, 200), (200, 230, 200)]),
                            ('series-a-02', '見本コミック 第2巻', [(250, 250, 250), (200, 200, 230)]),
                            ('series-a-03', '見本コミック 第3巻', [(250, 250, 250), (230, 230, 200)]),
                            ('magazine-01', '見本マガジン 12月号', [(255, 220, 240), (240, 240, 240), (220, 220, 250)])]:
    # the names getImagePath gives: "<prefix>_<nnn>_large<suffix>" and "_medium" (the page switcher's pictures); the
    # last page read (file page 1) holds the end layer, series-a-01's naming the next volume
    pages = [('page_%03d_%s.png' % (i + 1, size), png(60, 80, c)) for i, c in enumerate(colours)
             for size in ('large', 'medium')]
    pages += magazine_layers(cid) if cid == 'magazine-01' else [
        ('page_001_layer.enc', end_layer(cid, 'series-a-02' if cid == 'series-a-01' else None)[1])]
    jar(cid, [('info_1_0_0.json', info_json(cid, title, 'jpg', len(colours),
                                            {'image_prefix': 'page', 'image_suffix': '.png',
                                             'screen_orientation': 'portrait',
                                             'medium_image_width': 60, 'medium_image_height': 80,
                                             'large_image_width': 60, 'large_image_height': 80,
                                             # cover type 1: the viewer takes its logical head page as the first and
                                             # shows the end layer's menu on the last
                                             'cover_type': 1}))] + pages)

# EPUB reflowable: "<cid>.epub.enc" holds the EPUB.
for cid, title, author, chapters in [
        ('novel-01', '見本小説 星の町', '試験 花子',
         ['星の町には小さな駅がありました。', '駅の時計は毎晩ひとつ星を数えました。', 'そして朝になると町は静かに目を覚ましました。']),
        ('series-b-01', 'べつの物語 第1巻', '試験 花子', ['これはべつの物語のはじまりです。', '物語は次の巻へ続きます。']),
        ('series-b-02', 'べつの物語 第2巻', '試験 花子', ['べつの物語のつづきです。']),
        ('hidden-01', '非表示の見本', '見本 太郎', ['この本は一覧には出ない見本です。'])]:
    book = zip_bytes(epub_files(cid, title, author, chapters), first_stored='mimetype')
    jar(cid, [('info_1_0_0.json', info_json(cid, title, 'epub', len(chapters))), (cid + '.epub.enc', book)]
        + ([end_layer(cid, 'series-b-02')] if cid == 'series-b-01' else []))

# EPUB fixed layout (epub_fixedlayout; the store lists it as an epub): pages side by side where the screen is wide
# (rendition:spread auto), each file as "<path>.enc" in the jar.
files = epub_files('fixed-02', '見本画集 見開き', '見本 太郎', [(240, 160, 80), (80, 160, 240), (160, 240, 80), (240, 80, 160)],
                   fixed=True, spread='auto')
jar('fixed-02', [('info_1_0_0.json', info_json('fixed-02', '見本画集 見開き', 'epub_fixedlayout', 4))]
    + [(name + '.enc', data) for name, data in files])

# EPUB fixed layout (epub_omf): the book's files, each as "<path>.enc", in the jar and one by one.
files = epub_files('fixed-01', '見本画集 色の本', '見本 太郎', [(240, 80, 80), (80, 240, 80), (80, 80, 240)], fixed=True)
enc = [(name + '.enc', data) for name, data in files]
jar('fixed-01', [('info_1_0_0.json', info_json('fixed-01', '見本画集 色の本', 'epub_omf', 3))] + enc)
for name, data in enc:
    write('files/fixed-01/' + name, data)

# PDF: "<cid>.pdf.enc" holds the PDF.
jar('pdf-01', [('info_1_0_0.json', info_json('pdf-01', 'Sample Guide (PDF)', 'pdf', 3)),
               ('pdf-01.pdf.enc', tiny_pdf('Sample Guide', [['A PDF of three pages made for the stand-in store.'],
                                                            ['The second page.'], ['The third page, the last.']]))])

# Aozora text: "<cid>.enc" holds a zip with main.txt (UTF-8, Aozora ruby and note marks).
text = ('見本文庫　雨の日\n試験　次郎\n\n'
        '　朝から｜雨《あめ》が降っていた。\n'
        '　窓の外では、傘《かさ》がいくつも通り過ぎていった。\n'
        '［＃改ページ］\n'
        '　昼になっても雨はやまなかった。\n'
        '　それでも町はいつものように動いていた。\n')
jar('aozora-01', [('info_1_0_0.json', info_json('aozora-01', '見本文庫 雨の日', 'aozora', 2)),
                  ('aozora-01.enc', zip_bytes([('main.txt', text.encode('utf-8'))])), end_layer('aozora-01')])

# Wallpaper: pictures numbered from 1, "wallpaper_<nnn>_large.enc", as the viewer asks for them (getImagePath(i, 1)).
jar('wallpaper-01', [('info_1_0_0.json', info_json('wallpaper-01', '見本壁紙 夕焼け', 'wallpaper', 2,
                                                   {'image_prefix': 'wallpaper', 'image_suffix': '.png'}))]
    + [('wallpaper_%03d_large.enc' % i, png(90, 160, c)) for i, c in enumerate([(240, 140, 40), (200, 80, 60)], 1)])

# ---------------------------------------------------------------- previews, ads, feed, fonts, accounts

for cid, colours in [('series-a-02', [(230, 230, 250), (250, 230, 230)]), ('novel-01', [(230, 250, 230)])]:
    for i, c in enumerate(colours, 1):
        write('previews/%s/%s_p%d.png' % (cid, cid, i), png(60, 80, c))

for i, c in enumerate([(250, 200, 60), (60, 200, 250), (200, 60, 250), (120, 220, 120)], 1):
    write('images/ad_banner_%d.png' % i, png(160, 40, c))


def banner(n, cid, action_array=False):
    ad = {'type': 'banner', 'url': 'com-access-store://?id=' + cid,
          'image_url': '{base}images/ad_banner_%d.png?u=ad_banner_%d' % (n, n),
          'application': 'com.talbeza.android.sh_bleach', 'publisher': '見本出版'}
    ad['action'] = ([{'open': 'uriaction', 'content_id': cid, 'action_url': 'com-access-store://?id=' + cid}]
                    if action_array else 'com-access-store://?id=' + cid)
    return ad


ads = {'spots': {
    'storeapp_spot1': [banner(1, 'series-a-02'), banner(2, 'novel-01')],
    'storeapp_spot2': [banner(2, 'fixed-01')],
    'storeapp_spot3': [banner(3, 'magazine-01'), banner(1, 'series-a-01')],
    'storeapp_spot5': [banner(4, 'novel-01', True), banner(3, 'series-b-01', True)],
    'default': [{'type': 'standard', 'url': 'com-access-store://', 'line1': '新しい見本が入りました',
                 'line2': 'ストアでご覧ください', 'application': 'com.talbeza.android.sh_bleach',
                 'publisher': '見本出版'}]}}
write('ads.json', json.dumps(ads, ensure_ascii=False, indent=1) + '\n')

# An item links to its article's web page on the stub, or (the second, for the news list) to a store link;
# the PV item to its video.
items = [('article', 'ストアを開きました', '{base}articles/novel-01.html', 'Mon, 30 Nov 2026 09:00:00 GMT'),
         ('article', '見本コミック 第3巻を配信しました', 'com-access-store://?id=series-a-03', 'Tue, 01 Dec 2026 09:00:00 GMT'),
         ('pv', '見本マガジン 12月号の紹介', 'com-access-video://?v=stubvideo01', 'Tue, 01 Dec 2026 12:00:00 GMT')]
rss = ('<?xml version="1.0" encoding="UTF-8"?>\n<rss version="2.0">\n<channel>\n'
       '<title>見本ストアのお知らせ</title>\n<link>{base}</link>\n<description>スタブサーバのお知らせ</description>\n')
for kind, title, link, date in items:
    guid = link.split('/')[-1].split('=')[-1].replace('.html', '')
    rss += ('<item>\n<title>[%s] %s</title>\n<description>%sの詳細はストアで。</description>\n'
            '<link>%s</link>\n<pubDate>%s</pubDate>\n<author>見本出版</author>\n'
            '<guid>{base}articles/%s</guid>\n</item>\n' % (kind, title, title, link, date, guid))
    if link.startswith('{base}'):
        write('articles/%s.html' % guid, '<!DOCTYPE html>\n<html><head><meta charset="utf-8"/><title>%s</title></head>'
              '<body><h1>%s</h1><p>見本ストアが開きました。見本の本をストアでご覧ください。</p></body></html>\n'
              % (title, title))
write('articles/feed.rss', rss + '</channel>\n</rss>\n')

# The store's own web pages: its home page (the in-app browser's home), the privacy policy and support.
for name, title, text in [('index', '見本ストア', '見本ストアのホームページです。'),
                          ('privacy', 'プライバシーポリシー', '見本ストアはお客様の情報をこのアプリの動作のためにのみ使います。'),
                          ('support', 'サポート', 'お問い合わせはアプリのお問い合わせフォームからどうぞ。')]:
    write('pages/%s.html' % name, '<!DOCTYPE html>\n<html><head><meta charset="utf-8"/><title>%s</title></head>'
          '<body><h1>%s</h1><p>%s</p></body></html>\n' % (title, title, text))

write('fonts.json', json.dumps({'Fonts/epub_gothic_20130802.zip': {
    'zip_size': 5095333, 'files': [{'name': 'libOTFShinGo.otf', 'size': 5093648}]}}, indent=1) + '\n')

# The test account has bought nothing (a test's own StoreServer.markBought gives it a purchase); the
# second account already holds the store's limit of five devices, so signing in on a sixth asks to
# unregister one.
write('accounts.json', json.dumps({'accounts': [
    {'email': 'reader@example.com', 'password': 'stub-pass-1', 'devices': []},
    {'email': 'full@example.com', 'password': 'stub-pass-2',
     'devices': [{'device_id': 'stub-device-%d' % i, 'device_model': 'Stub Phone %d : Android v14' % i}
                 for i in range(1, 6)]}]}, indent=1) + '\n')
